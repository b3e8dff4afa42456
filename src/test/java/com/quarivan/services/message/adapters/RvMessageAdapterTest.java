/*
 * Launches NafletLauncher once with etc/rva.properties and captures System.out. One test waits for
 * a published message to be printed, then expects an echo of a request on CONTEXT_QUERY. The other
 * expects a request on CONTEXT, which nobody answers, to time out quickly.
 */
package com.quarivan.services.message.adapters;

import static org.junit.Assert.*;

import com.quarivan.message.XMapMessage;
import com.quarivan.message.query.XQuery;
import com.quarivan.naflet.NafletLauncher;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * NafletLauncher with etc/rva.properties: Rendezvous through the rva transport only.
 */
public class RvMessageAdapterTest
{
	private static final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@BeforeClass
	public static void launch()
	{
		System.setOut(new PrintStream(out, true));
		System.setProperty("preferenceURL", "etc/rva.properties");
		new NafletLauncher(new String[0]);
	}

	@Test(timeout = 20000)
	public void publishedMessagesAreReceivedAndTheEchoServerAnswersARequest() throws Exception
	{
		while (!out.toString().contains("message = {cusip=")) {
			Thread.sleep(50);
		}
		XQuery query = new XQuery();
		query.setContext("CONTEXT_QUERY");
		XMapMessage request = new XMapMessage();
		request.addValue("symbol", "IBM");
		request.addValue("quantity", 300);
		query.setMessage(request);
		// With a message set, receive sends it as a request and waits with no limit of its own;
		// the test timeout bounds the wait.
		XMapMessage reply = (XMapMessage) query.receive();
		assertEquals("IBM", reply.getValue("symbol"));
		// The quantity comes back as the Integer 300.
		assertEquals(300, reply.getValue("quantity"));
	}

	@Test(timeout = 20000)
	public void aRequestNobodyAnswersTimesOut() throws Exception
	{
		XQuery query = new XQuery();
		// The receiver listens on CONTEXT but does not answer.
		query.setContext("CONTEXT");
		long start = System.currentTimeMillis();
		assertNull(query.receive(300));
		// The 5-second bound shows that receive returned near its 300 ms instead of hanging.
		assertTrue(System.currentTimeMillis() - start < 5000);
	}
}
