/*
 * Sends an XQuery through the broker to an EchoServer in a child process and checks that the reply
 * echoes the sent values. The default start binds from NAFDemo.xml. Subclasses hide start and call
 * startWith, which rewrites that config before binding, so this one test body runs on each queue
 * transport. stop shuts the broker support down after the class.
 */
package com.quarivan.examples.server;

import static org.junit.Assert.*;

import com.quarivan.message.XMapMessage;
import com.quarivan.message.query.AbstractQuery;
import com.quarivan.message.query.IQueryListener;
import com.quarivan.message.query.QueryEvent;
import com.quarivan.message.query.XQuery;
import com.quarivan.services.NamingService;
import com.quarivan.services.message.adapters.JMSTestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class EchoServerTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		JMSTestSupport.start("NAFDemo.xml");
	}

	/** Binds etc/NAFDemo.xml of the test code base, which EchoServer reads too, changed by the regex/replacement pairs. */
	static void startWith(String... replacements) throws Exception
	{
		File config = new File(JMSTestSupport.startBroker(), "etc/NAFDemo.xml");
		String text = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
		// Arguments are taken as regex/replacement pairs through replaceAll. For example,
		// "</Properties>" with a property element prepended inserts a property just before the
		// closing tag. An odd count fails on the last pattern, which has no replacement.
		for (int i = 0; i < replacements.length; i += 2) {
			text = text.replaceAll(replacements[i], replacements[i + 1]);
		}
		// The edited text is written back to the same file before binding, so the messaging and
		// command space are bound from the changed config.
		Files.write(config.toPath(), text.getBytes(StandardCharsets.UTF_8));
		NamingService.bindMessageManager(config.toURI().toURL());
		NamingService.bindCommandSpace();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		JMSTestSupport.stop();
	}

	@Test(timeout = 30000)
	public void echoServerInAnotherProcessAnswersOnTheReplyTopic() throws Exception
	{
		JMSTestSupport.spawn(EchoServer.class.getName());
		final XQuery query = new XQuery();
		query.setContext("ECHO_QUERY");
		query.setInvokationType(AbstractQuery.IT_DIRECT);
		// The listener only wakes the test thread. The reply itself is read from the query
		// afterwards.
		query.addQueryListener(new IQueryListener() {
			public void resultsReceived(QueryEvent e)
			{
				synchronized (query) {
					query.notifyAll();
				}
			}
		});
		XMapMessage message = new XMapMessage();
		message.addValue("ISI", "MSFT");
		message.addValue("size", 100);
		query.setMessage(message);
		// execute runs inside the query's monitor, so a notify cannot slip in before wait begins.
		// The loop also covers spurious wakeups and replies that arrive before the wait.
		synchronized (query) {
			query.execute();
			while (query.getReplyObject() == null) {
				query.wait();
			}
		}
		XMapMessage reply = (XMapMessage) query.getReplyObject();
		assertEquals("MSFT", reply.getValue("ISI"));
		// 100 is boxed to Integer and compared with the reply's value.
		assertEquals(100, reply.getValue("size"));
	}
}
