/*
 * Tests the session service in another process through the example client. start brings up the
 * broker with SessionClient.xml, launches the NafletLauncher with the session preferences, and
 * blocks until the launcher prints that the naflet started, before any test runs. command builds
 * every request. The tests cover log-in outcomes, command replies and asynchronous outbox
 * messages, use of a closed session, and the client's recovery after the server drops its session.
 */
package com.quarivan.examples.session;

import static org.junit.Assert.*;

import com.quarivan.message.XMapMessage;
import com.quarivan.naflet.NafletLauncher;
import com.quarivan.naflet.session.client.AbstractSessionClient;
import com.quarivan.naflet.session.client.AsynchEvent;
import com.quarivan.naflet.session.client.IAsynchListener;
import com.quarivan.naflet.session.client.ISessionListener;
import com.quarivan.naflet.session.client.SessionEvent;
import com.quarivan.services.message.adapters.JMSTestSupport;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The session service started by NafletLauncher in another process (etc/SessionNaflet.properties,
 * transactions on), and the example client here (etc/SessionClient.xml), over the test broker.
 */
public class SessionServiceTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		JMSTestSupport.start("SessionClient.xml");
		// Blocks until the spawned launcher prints its start line.
		JMSTestSupport.waitFor(JMSTestSupport.spawn(NafletLauncher.class.getName(), "-DpreferenceURL=etc/SessionNaflet.properties"),
				"SessionExampleNaflet started");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		JMSTestSupport.stop();
	}

	/**
	 * Every command carries TEXT "hello", and the echo replies, synchronous and asynchronous
	 * alike, must return it.
	 */
	static XMapMessage command(String command)
	{
		XMapMessage message = new XMapMessage();
		message.addValue("COMMAND", command);
		message.addValue("TEXT", "hello");
		return message;
	}

	@Test(timeout = 30000)
	public void openSessionWithAnAccountFromTheDatabase() throws Exception
	{
		SessionExampleClient client = new SessionExampleClient();
		// A good log-in returns IS_OK and a SESSION_ID. A wrong password gives STATUS 4007, and an
		// unknown user is refused as well.
		XMapMessage reply = client.openSession("guest", "guest");
		assertTrue(reply.getBoolean("IS_OK"));
		assertNotNull(reply.getString("SESSION_ID"));
		client.closeSession();
		reply = new SessionExampleClient().openSession("guest", "wrong");
		assertFalse(reply.getBoolean("IS_OK"));
		assertEquals(4007, reply.getInt("STATUS"));
		assertFalse(new SessionExampleClient().openSession("nobody", "guest").getBoolean("IS_OK"));
	}

	@Test(timeout = 30000)
	public void commandsOnASession() throws Exception
	{
		SessionExampleClient client = new SessionExampleClient();
		final List<XMapMessage> asynch = new ArrayList<XMapMessage>();
		client.addAsynchListener(new IAsynchListener() {
			public void asynchEventReceived(AsynchEvent e)
			{
				synchronized (asynch) {
					asynch.add(e.getMessage());
					asynch.notifyAll();
				}
			}
		});
		client.openSession("trader", "secret");
		XMapMessage reply = (XMapMessage) client.sendMessage(command("echoMessage"));
		assertEquals("hello", reply.getString("TEXT"));
		// dumpMessage answers STATUS 4 and an unknown command 4006. echoLater answers 2000 at
		// once, and its echo is among the asynchronous messages counted below.
		assertEquals(4, ((XMapMessage) client.sendMessage(command("dumpMessage"))).getInt("STATUS"));
		assertEquals(4006, ((XMapMessage) client.sendMessage(command("noSuchCommand"))).getInt("STATUS"));
		assertEquals(2000, ((XMapMessage) client.sendMessage(command("echoLater"))).getInt("STATUS"));
		client.sendAsynchMessage(command("echoOnAsynchOubox"));
		// An asynchronous request answers on the outbox only: the synchronous wait ends at its timeout.
		client.setRequestTimeoutInterval(500);
		XMapMessage asynchRequest = command("echoMessage");
		asynchRequest.addValue("IS_ASYNCH", true);
		assertNull(client.sendMessage(asynchRequest));
		synchronized (asynch) {
			// Waits for three asynchronous messages. The check only needs each of the three
			// commands to appear among them.
			while (asynch.size() < 3) {
				asynch.wait();
			}
		}
		List<Object> commands = new ArrayList<Object>();
		for (XMapMessage message : asynch) {
			assertEquals("hello", message.getString("TEXT"));
			commands.add(message.getValue("COMMAND"));
		}
		assertTrue(commands.contains("echoLater") && commands.contains("echoOnAsynchOubox") && commands.contains("echoMessage"));
		client.closeSession();
	}

	@Test(timeout = 30000)
	public void aClosedSessionIsUnknown() throws Exception
	{
		SessionExampleClient client = new SessionExampleClient();
		// Opens a session as demo and closes it, then uses the same client. The echo after the
		// close must come back with STATUS 4002.
		client.openSession("demo", "any");
		client.closeSession();
		XMapMessage reply = (XMapMessage) client.sendMessage(command("echoMessage"));
		assertEquals(4002, reply.getInt("STATUS"));
	}

	@Test(timeout = 30000)
	public void afterASessionErrorTheClientResetsAndReportsTheRecovery() throws Exception
	{
		// The private static ping interval is shortened to 300 ms through reflection, so pings,
		// the refusal and the reopening all happen within the 30 s timeout. It is set to 30000 in
		// finally, because the field is shared by every client in this JVM.
		Field interval = AbstractSessionClient.class.getDeclaredField("SERVER_PING_INTERVAL");
		interval.setAccessible(true);
		interval.set(null, 300L);
		try {
			SessionExampleClient client = new SessionExampleClient();
			final List<SessionEvent> events = new ArrayList<SessionEvent>();
			client.addSessionListener(new ISessionListener() {
				public void sessionEventReceived(SessionEvent e)
				{
					synchronized (events) {
						events.add(e);
						events.notifyAll();
					}
				}
			});
			String first = client.openSession("guest", "guest").getString("SESSION_ID");
			// The server drops the session; the next ping is refused, the client opens a new
			// session, and the ping after that is answered.
			client.sendMessage(command("closeSession"));
			synchronized (events) {
				while (events.isEmpty()) {
					events.wait();
				}
			}
			// The first session event must carry ID 3. After the recovery, a command succeeds on a
			// session ID different from the first one.
			assertEquals(3, events.get(0).getID());
			XMapMessage reply = (XMapMessage) client.sendMessage(command("echoMessage"));
			assertTrue(reply.getBoolean("IS_OK"));
			assertFalse(first.equals(reply.getString("SESSION_ID")));
			client.closeSession();
		} finally {
			interval.set(null, 30000L);
		}
	}
}
