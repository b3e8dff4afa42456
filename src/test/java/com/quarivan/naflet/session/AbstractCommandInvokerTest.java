/*
 * Tests AbstractCommandInvoker's session rules through a subclass that records orphaned session
 * IDs. It covers the account checks of openSession, the status codes for unknown sessions and
 * commands, the asynch outbox commands, the mode without session IDs, and the expiry of idle
 * sessions by the invoker's cleaner thread. The message manager is bound from
 * etc/SessionNaflet.xml under codeBaseURL before any test.
 */
package com.quarivan.naflet.session;

import static org.junit.Assert.*;

import com.quarivan.message.XMapMessage;
import com.quarivan.services.NamingService;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The invoker's session rules and status codes, with the accounts of etc/SessionNaflet.xml.
 */
public class AbstractCommandInvokerTest
{
	/**
	 * Overrides notifyOrphanSessions, synchronized on the invoker, to record the IDs and wake the
	 * test waiting on the same monitor.
	 */
	public static class Invoker extends AbstractCommandInvoker
	{
		final List<String> orphans = new ArrayList<String>();

		Invoker(Properties props)
		{
			super(props);
		}

		protected synchronized void notifyOrphanSessions(String[] orphanSessionIDs)
		{
			orphans.addAll(Arrays.asList(orphanSessionIDs));
			notifyAll();
		}
	}

	@BeforeClass
	public static void bind() throws Exception
	{
		NamingService.bindMessageManager(new URL(new URL(System.getProperty("codeBaseURL")), "etc/SessionNaflet.xml"));
	}

	/**
	 * COMMAND is left out when null so a missing command can be tested; SESSION_ID is always
	 * added, even when null.
	 */
	static XMapMessage message(String command, Object sessionID)
	{
		XMapMessage message = new XMapMessage();
		if (command != null) {
			message.addValue("COMMAND", command);
		}
		message.addValue("SESSION_ID", sessionID);
		return message;
	}

	/**
	 * CLIENT_ID and USERNAME are left out when null, while PASSWORD is always added, so each
	 * missing field gives its own status.
	 */
	static XMapMessage open(AbstractCommandInvoker invoker, String clientID, String user, String password)
	{
		XMapMessage message = message("openSession", null);
		if (clientID != null) {
			message.addValue("CLIENT_ID", clientID);
		}
		if (user != null) {
			message.addValue("USERNAME", user);
		}
		message.addValue("PASSWORD", password);
		return invoker.invoke(message);
	}

	@Test
	public void openSessionChecksTheAccount() throws Exception
	{
		Invoker invoker = new Invoker(null);
		XMapMessage reply = open(invoker, "c1", "guest", "guest");
		// Success is status 1 with IS_OK, and the new session ID starts with the client ID and a
		// dot.
		assertEquals(1, reply.getInt("STATUS"));
		assertTrue(reply.getBoolean("IS_OK"));
		assertTrue(reply.getString("SESSION_ID").startsWith("c1."));
		// "demo" is accepted with any password.
		assertEquals(1, open(invoker, "c1", "demo", "any").getInt("STATUS"));
		// 4007 covers a wrong password, no password and an unknown user; 4005 a missing client ID;
		// 4003 a missing user name.
		assertEquals(4007, open(invoker, "c1", "guest", "wrong").getInt("STATUS"));
		assertEquals(4007, open(invoker, "c1", "trader", null).getInt("STATUS"));
		assertEquals(4007, open(invoker, "c1", "nobody", "guest").getInt("STATUS"));
		assertEquals(4005, open(invoker, null, "guest", "guest").getInt("STATUS"));
		assertEquals(4003, open(invoker, "c1", null, "guest").getInt("STATUS"));
	}

	@Test
	public void commandsNeedAKnownSessionAndCommand() throws Exception
	{
		Invoker invoker = new Invoker(null);
		String session = open(invoker, "c1", "guest", "guest").getString("SESSION_ID");
		assertTrue(invoker.invoke(message("echoMessage", session)).getBoolean("IS_OK"));
		// 4006 is an unknown or missing command; 4002 an unknown or missing session.
		assertEquals(4006, invoker.invoke(message("noSuchCommand", session)).getInt("STATUS"));
		assertEquals(4006, invoker.invoke(message(null, session)).getInt("STATUS"));
		assertEquals(4002, invoker.invoke(message("echoMessage", "c1.unknown")).getInt("STATUS"));
		assertEquals(4002, invoker.invoke(message("echoMessage", null)).getInt("STATUS"));

		// Both asynch outbox commands give 4009 before a topic is set, as does
		// setAsynchOutboxTopic without OUTBOX_TOPIC; with a topic it gives 2000, and the echo then
		// returns that topic.
		assertEquals(4009, invoker.invoke(message("echoOnAsynchOubox", session)).getInt("STATUS"));
		assertEquals(4009, invoker.invoke(message("setAsynchOutboxTopic", session)).getInt("STATUS"));
		XMapMessage outbox = message("setAsynchOutboxTopic", session);
		outbox.addValue("OUTBOX_TOPIC", "inbox.1");
		assertEquals(2000, invoker.invoke(outbox).getInt("STATUS"));
		assertEquals("inbox.1", invoker.invoke(message("echoOnAsynchOubox", session)).getString("OUTBOX_TOPIC"));

		assertTrue(invoker.invoke(message("closeSession", session)).getBoolean("IS_OK"));
		// After closeSession the same ID is unknown.
		assertEquals(4002, invoker.invoke(message("echoMessage", session)).getInt("STATUS"));
	}

	@Test
	public void withoutSessionIDsTheCommandsCheckTheSession() throws Exception
	{
		Properties props = new Properties();
		// With session IDs off, pingServer without SESSION_ID gives 4001, while an unknown ID
		// still gives 4002 and the outbox echo 4009.
		props.setProperty("naflet.session.sessionIDEnabled", "false");
		Invoker invoker = new Invoker(props);
		XMapMessage ping = new XMapMessage();
		ping.addValue("COMMAND", "pingServer");
		assertEquals(4001, invoker.invoke(ping).getInt("STATUS"));
		assertEquals(4002, invoker.invoke(message("pingServer", "c1.unknown")).getInt("STATUS"));
		assertEquals(4009, invoker.invoke(message("echoOnAsynchOubox", "c1.unknown")).getInt("STATUS"));
	}

	@Test(timeout = 10000)
	public void idleSessionsExpireThroughTheCleaner() throws Exception
	{
		Invoker invoker = new Invoker(null);
		String idle = open(invoker, "c1", "guest", "guest").getString("SESSION_ID");
		String pinged = open(invoker, "c2", "guest", "guest").getString("SESSION_ID");
		// The time stamp is set to the epoch so the cleaner sees the session as idle; the ping on
		// the other session returns status 2 and keeps that session alive.
		invoker.getSessionInfo((Object) idle).setTimeStamp(new Date(0));
		assertEquals(2, invoker.invoke(message("pingServer", pinged)).getInt("STATUS"));

		// Wake the cleaner thread rather than wait for its next round; it may not be waiting yet.
		Field field = AbstractCommandInvoker.class.getDeclaredField("sessionCleaner");
		// Opens the private sessionCleaner field so the test can notify its monitor.
		field.setAccessible(true);
		Object cleaner = field.get(invoker);
		// Each round notifies the cleaner and then waits up to 100 ms on the invoker, since a
		// notify sent before the cleaner waits is lost.
		while (true) {
			synchronized (cleaner) {
				cleaner.notifyAll();
			}
			synchronized (invoker) {
				if (!invoker.orphans.isEmpty()) {
					break;
				}
				invoker.wait(100);
			}
		}
		// Only the idle session is reported and dropped; the pinged one still answers.
		assertEquals(Arrays.asList(idle), invoker.orphans);
		assertEquals(4002, invoker.invoke(message("echoMessage", idle)).getInt("STATUS"));
		assertTrue(invoker.invoke(message("echoMessage", pinged)).getBoolean("IS_OK"));
	}
}
