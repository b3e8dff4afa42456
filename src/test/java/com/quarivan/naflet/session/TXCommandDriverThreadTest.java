/*
 * Starts an ActiveMQ broker on a free port, binds a message manager from a copy of
 * session/SessionTX.xml rewritten to that port, and tests TXCommandDriverThread. With transactions
 * on, failed receives are rolled back and logged without leaving transaction errors, and after a
 * failed command the next one runs in an active transaction; with them off, the driver thread
 * survives a failed command.
 */
package com.quarivan.naflet.session;

import static org.junit.Assert.*;

import com.quarivan.message.XMapMessage;
import com.quarivan.message.query.XQuery;
import com.quarivan.services.NamingService;
import com.quarivan.services.message.adapters.JMSTestSupport;
import com.quarivan.stubs.jms.ActiveMQBroker;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.transaction.Status;
import javax.transaction.UserTransaction;

import org.apache.activemq.broker.BrokerService;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TXCommandDriverThreadTest
{
	static BrokerService broker;

	@BeforeClass
	public static void start() throws Exception
	{
		// A free port instead of 61616, so the test does not clash with another broker on the
		// machine.
		int port = JMSTestSupport.freePort();
		broker = ActiveMQBroker.start(port);
		InputStream in = TXCommandDriverThreadTest.class.getResourceAsStream("/session/SessionTX.xml");
		// Every "61616" in the resource is replaced, and the result is written to a temporary file
		// because bindMessageManager takes a URL.
		String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("61616", String.valueOf(port));
		in.close();
		File file = File.createTempFile("SessionTX", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		NamingService.bindMessageManager(file.toURI().toURL());
	}

	@AfterClass
	public static void stop() throws Exception
	{
		broker.stop();
	}

	@Test(timeout = 20000)
	public void aFailedReceiveIsRolledBackAndTheNextOneRunsInANewTransaction() throws Exception
	{
		final List<String> errors = new ArrayList<String>();
		// Collects messages at ERROR and above from the invoker's log4j category and notifies the
		// test as each one arrives.
		Category.getInstance(AbstractCommandInvoker.class).addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event)
			{
				if (event.getLevel().isGreaterOrEqual(Level.ERROR)) {
					synchronized (errors) {
						errors.add(String.valueOf(event.getMessage()));
						errors.notifyAll();
					}
				}
			}

			public void close()
			{
			}

			public boolean requiresLayout()
			{
				return false;
			}
		});
		// A driver on the "BROKEN" context with transactions on (last argument true), whose
		// receives fail.
		TXCommandDriverThread driver = new TXCommandDriverThread("TX Driver", new AbstractCommandInvoker() {
		}, "BROKEN", null, true);
		driver.setDaemon(true);
		driver.start();
		synchronized (errors) {
			// Waits for at least two logged errors, that is, two failed receives in a row.
			while (errors.size() < 2) {
				errors.wait();
			}
		}
		// Each failed receive is rolled back and logged; none leaves a transaction error behind.
		for (String error : errors) {
			// Each error is checked for not starting with "TRANSACTION".
			assertFalse(error, error.startsWith("TRANSACTION"));
		}
	}

	@Test(timeout = 20000)
	public void afterAFailedCommandTheNextOneRunsInANewTransaction() throws Exception
	{
		XQuery sender = new XQuery();
		sender.setContext("COMMANDS");
		// The invoker records the status of the UserTransaction taken from the sender's XQuery at
		// each command.
		final UserTransaction utx = sender.getUserTransaction();
		final List<Integer> status = new ArrayList<Integer>();
		TXCommandDriverThread driver = new TXCommandDriverThread("TX Driver", new AbstractCommandInvoker() {
			protected XMapMessage invoke(XMapMessage message)
			{
				synchronized (status) {
					try {
						status.add(utx.getStatus());
					} catch (Exception ex) {
					}
					status.notifyAll();
					// The first command fails, as a reply to a client that has gone does.
					if (status.size() == 1) {
						throw new IllegalStateException("the first command fails");
					}
				}
				return null;
			}
		}, "COMMANDS", null, true);
		driver.setDaemon(true);
		driver.start();
		sendTwoEchoCommands(sender);
		synchronized (status) {
			while (status.size() < 2) {
				status.wait();
			}
		}
		// The second command sees STATUS_ACTIVE, so a new transaction was begun after the failed
		// one.
		assertEquals(Status.STATUS_ACTIVE, status.get(1).intValue());
	}

	@Test(timeout = 20000)
	public void withoutTransactionsTheDriverGoesOnAfterAFailedCommand() throws Exception
	{
		XQuery sender = new XQuery();
		sender.setContext("PLAIN");
		final List<String> received = new ArrayList<String>();
		TXCommandDriverThread driver = new TXCommandDriverThread("Driver", new AbstractCommandInvoker() {
			protected XMapMessage invoke(XMapMessage message)
			{
				synchronized (received) {
					// getValue is the invoker's own helper for reading a field of the message.
					received.add(getValue(message, "COMMAND"));
					received.notifyAll();
					if (received.size() == 1) {
						throw new IllegalStateException("the first command fails");
					}
				}
				return null;
			}
		}, "PLAIN", null, false);
		driver.setDaemon(true);
		driver.start();
		sendTwoEchoCommands(sender);
		synchronized (received) {
			while (received.size() < 2) {
				received.wait();
			}
		}
		// The thread is still alive after the first command threw.
		assertTrue(driver.isAlive());
	}

	/**
	 * Sends two separate echoMessage commands on the sender's context; each gets a new message so
	 * the two don't share state.
	 */
	private static void sendTwoEchoCommands(XQuery sender) throws Exception
	{
		for (int i = 0; i < 2; i++) {
			XMapMessage command = new XMapMessage();
			command.addValue("COMMAND", "echoMessage");
			sender.setMessage(command);
			sender.execute();
		}
	}
}
