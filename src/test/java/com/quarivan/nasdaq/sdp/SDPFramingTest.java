package com.quarivan.nasdaq.sdp;

import static org.junit.Assert.*;

import com.quarivan.nasdaq.sdp.data.tx.ACTTradeEntryDO;
import com.quarivan.nasdaq.sdp.data.tx.ACTTradeEntryRequest;

import org.junit.Test;

public class SDPFramingTest
{
	@Test
	public void tokenizerSplitsFieldsUpToEtx()
	{
		MessageTokenizer mt = new MessageTokenizer("00102301|ab||c\u0003d|e".getBytes());
		assertEquals("00102301", new String(mt.nextToken()));
		assertEquals("ab", new String(mt.nextToken()));
		assertEquals(0, mt.nextToken().length);
		assertEquals("c", new String(mt.nextToken()));
		assertEquals(0, mt.nextToken().length);
		assertEquals(0, mt.nextToken().length);
	}

	@Test
	public void byteArrayEqualsIsFalseOutOfRange()
	{
		byte[] a = "00042102".getBytes();
		assertTrue(MessageUtil.byteArrayEquals(a, 4, "2102".getBytes(), 0, 4));
		assertFalse(MessageUtil.byteArrayEquals(a, 4, "2103".getBytes(), 0, 4));
		assertFalse(MessageUtil.byteArrayEquals(a, 6, "2102".getBytes(), 0, 4));
		assertFalse(MessageUtil.byteArrayEquals(a, 4, "21".getBytes(), 0, 4));
		assertTrue(new String(MessageUtil.getDateTime()).matches("[0-9]{12}"));
	}

	@Test
	public void requestsCarryTheirLengthTypeAndEtx() throws Exception
	{
		ACTTradeEntryRequest request = new ACTTradeEntryRequest();
		request.token = "TOKN".getBytes();
		request.transactionID = "1f".getBytes();
		request.asOfDate = "050315";
		byte[] buffer = new byte[1024];
		int len = request.fillRequest(buffer);
		assertEquals(len - 4, Integer.parseInt(new String(buffer, 0, 4), 16));
		assertEquals(3, buffer[len - 1]);
		String text = new String(buffer, 4, len - 5);
		assertTrue(text, text.startsWith("2301|TOKN|1f||"));
		assertTrue(text, text.endsWith("|050315|"));

		// the header written from explicit values
		len = new ACTTradeEntryDO().request.fillRequest(buffer, "TOKN".getBytes(), "20".getBytes(), (byte) 'U',
			"data".getBytes(), "02".getBytes(), "050315100000".getBytes());
		MessageTokenizer mt = new MessageTokenizer(buffer);
		mt.nextToken();
		assertEquals("TOKN", new String(mt.nextToken()));
		assertEquals("20", new String(mt.nextToken()));
		assertEquals("0000", new String(mt.nextToken()));
		assertEquals("U", new String(mt.nextToken()));
		assertEquals("data", new String(mt.nextToken()));
		mt.nextToken();
		assertEquals("02", new String(mt.nextToken()));
		assertEquals("050315100000", new String(mt.nextToken()));
		assertEquals(len - 4, Integer.parseInt(new String(buffer, 0, 4), 16));
	}
}
