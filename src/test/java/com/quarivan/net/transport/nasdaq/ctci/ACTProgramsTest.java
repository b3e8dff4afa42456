package com.quarivan.net.transport.nasdaq.ctci;

import static org.junit.Assert.*;

import com.quarivan.nasdaq.sdp.data.tx.ACTTradeEntryDO;
import com.quarivan.stubs.nasdaq.ACTServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ACTProgramsTest
{
	@Test
	public void tradeEntryMainPrintsRequestAndParsedReply()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			ACTTradeEntryDO.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString().split("\n");
		assertTrue(lines[0], lines[0].matches("[0-9a-f]{4}2301\\|\\|\\|\\|U\\|.*\\|SUNW\\|P\\|.*\u0003"));
		assertEquals(lines[0].length() - 4, Integer.parseInt(lines[0].substring(0, 4), 16));
		assertTrue(lines[1], lines[1].endsWith("tradeControlNumber = 0740000123, tradeSide = B"));
	}

	@Test(timeout = 10000)
	public void sessionMainLogsInToTheServer() throws Exception
	{
		ACTServer server = new ACTServer(0, 60000);
		System.setProperty("actPort", Integer.toString(server.getPort()));
		try {
			ACTSession.main(new String[0]);
			assertEquals(1, server.getLogins());
		} finally {
			System.clearProperty("actPort");
			server.close();
		}
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("ACTSession") || thread.getName().equals("ACT Heartbeat")) {
				thread.join();
			}
		}
	}
}
