/*
 * Checks that a QueryNaflet here receives what a SampleTXExecutionNaflet in another process
 * executes in transactions. A fresh query has no transaction. System.out is captured while the
 * naflet runs until at least two commits are printed, and the first printed block must be a begin,
 * one message and a commit.
 */
package com.quarivan.examples.server;

import static org.junit.Assert.*;

import com.quarivan.examples.client.QueryNaflet;
import com.quarivan.message.query.XQuery;
import com.quarivan.services.message.adapters.JMSTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.transaction.Status;
import javax.transaction.UserTransaction;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SampleTXExecutionNafletTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		JMSTestSupport.start("QueryNaflet.xml");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		JMSTestSupport.stop();
	}

	@Test(timeout = 30000)
	public void queryNafletReceivesWhatAnotherProcessExecutesInTransactions() throws Exception
	{
		XQuery query = new XQuery();
		query.setContext("CONTEXT_QUERY");
		UserTransaction utx = query.getUserTransaction();
		assertEquals(Status.STATUS_NO_TRANSACTION, utx.getStatus());

		JMSTestSupport.spawn(SampleTXExecutionNaflet.class.getName(), "DataQueue", "-d", "100");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		QueryNaflet naflet = new QueryNaflet();
		try {
			naflet.startNaflet();
			// Two occurrences of "TRANSACTION COMMITTED" followed by more text split into 3 parts.
			// Trailing empty strings are dropped, so output that ends right at the second
			// occurrence gives only 2, and the loop waits on.
			while (printed.toString().split("TRANSACTION COMMITTED").length < 3) {
				Thread.sleep(50);
			}
		} finally {
			naflet.stopNaflet();
			// System.out is restored and the naflet stopped even when the wait is cut short by the
			// timeout.
			System.setOut(out);
		}
		// Five alternatives between the braces match "{cusip=123, price=1.5, buySell=66}" as
		// cusip, ", ", price, ", ", buySell. (?s) lets the trailing .* run across lines.
		assertTrue(printed.toString(), printed.toString().matches("(?s)TRANSACTION BEGUN\\s+\\{(cusip=\\d+|price=[0-9.E-]+|buySell=(66|83)|, ){5}\\}\\s+TRANSACTION COMMITTED.*"));
	}
}
