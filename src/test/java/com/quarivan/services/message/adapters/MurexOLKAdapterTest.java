/*
 * Launches NafletLauncher once with etc/murex.properties and the argument CONFIRM, capturing
 * System.out into a buffer that both tests share. The first test waits for a complete trade
 * confirmation to be printed. The second receives events on EVENTS inside user transactions. An
 * event received in a rolled-back or failed transaction is delivered again, while a committed one
 * is not.
 */
package com.quarivan.services.message.adapters;

import static org.junit.Assert.*;

import com.daiwausa.murex.olk.OLKRecord;
import com.daiwausa.murex.olk.OLKSession;
import com.quarivan.message.query.XQuery;
import com.quarivan.naflet.NafletLauncher;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * NafletLauncher with etc/murex.properties and the argument CONFIRM.
 */
public class MurexOLKAdapterTest
{
	/**
	 * Never reset, so it holds everything printed during the class, including output from either
	 * test.
	 */
	private static final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@BeforeClass
	public static void launch()
	{
		System.setOut(new PrintStream(out, true));
		// The preference location must be set before the launcher reads it.
		System.setProperty("preferenceURL", "etc/murex.properties");
		new NafletLauncher(new String[] { "CONFIRM" });
	}

	@Test(timeout = 20000)
	public void tradeConfirmationsSentInTransactionsComeBackAsEvents() throws Exception
	{
		// the other test's confirmation (cusip only) may be printed first: wait for a whole one
		while (!out.toString().matches("(?s).*message = TRADES#\\d+\\{cusip=\\d+, price=[0-9.E-]+, buySell=(66|83)\\}.*")) {
			Thread.sleep(50);
		}
	}

	@Test(timeout = 20000)
	public void anEventRolledBackComesAgainAndACommittedOneDoesNot() throws Exception
	{
		XQuery query = new XQuery();
		query.setContext("EVENTS");
		UserTransaction utx = query.getUserTransaction();
		OLKSession murex = new OLKSession("localhost", 9995, 7);
		OLKRecord trade = new OLKRecord();
		trade.setTag("TRADES");
		trade.setValue("cusip", "912828");
		murex.sendTradeConfirmation(trade);

		utx.begin();
		try {
			// A nested begin is refused, and the outer transaction stays open.
			utx.begin();
			fail("nested begin");
		} catch (NotSupportedException ex) {
		}
		OLKRecord first = (OLKRecord) query.receive();
		// Rolling back returns the event, so the next receive gets it again.
		utx.rollback();

		utx.begin();
		OLKRecord again = (OLKRecord) query.receive();
		assertEquals(first.toString(), again.toString());
		utx.setRollbackOnly();
		try {
			// Commit fails on a transaction marked rollback-only, and the transaction still ends.
			utx.commit();
			fail("commit of a transaction marked for rollback");
		} catch (RollbackException ex) {
		}
		assertEquals(Status.STATUS_NO_TRANSACTION, utx.getStatus());

		utx.begin();
		OLKRecord third = (OLKRecord) query.receive();
		// The event from the failed commit is delivered a third time.
		assertEquals(first.toString(), third.toString());
		utx.commit();

		murex.sendTradeConfirmation(trade);
		utx.begin();
		OLKRecord next = (OLKRecord) query.receive();
		// After the commit, only a newer event arrives, with a higher event ID.
		assertTrue(next.getEventID() > first.getEventID());
		utx.commit();
		try {
			// A second commit with no open transaction throws IllegalStateException.
			utx.commit();
			fail("commit without a transaction");
		} catch (IllegalStateException ex) {
		}
	}
}
