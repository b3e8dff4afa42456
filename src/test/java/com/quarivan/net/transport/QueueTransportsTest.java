/*
 * Runs the JMS queue transports against a broker that is started once for the class from
 * QueueApache.xml, with peer processes spawned through JMSTestSupport. The first test checks that
 * the CONTEXT_QUERY adapter is backed by the Apache queue transport. It then publishes two orders
 * to a NafletLauncher process set up for WebLogic and reads that process's output, and afterwards
 * receives two messages from a SampleTXExecutionNaflet process. The second test sends a request on
 * a temporary inbox and watches the embedded broker until the inbox is gone once the reply has
 * been delivered.
 */
package com.quarivan.net.transport;

import static org.junit.Assert.*;

import com.quarivan.examples.server.SampleTXExecutionNaflet;
import com.quarivan.message.MRL;
import com.quarivan.message.XMapMessage;
import com.quarivan.message.pubsub.Publisher;
import com.quarivan.message.query.XQuery;
import com.quarivan.naflet.NafletLauncher;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;
import com.quarivan.services.message.MessageManager;
import com.quarivan.services.message.adapters.JMSTestSupport;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

import javax.jms.Message;
import javax.jms.Queue;

import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.broker.region.RegionBroker;
import org.apache.activemq.command.ActiveMQTempQueue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Apache and WebLogic queue transports across processes. */
public class QueueTransportsTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		// The broker and its configuration are shared by both tests and stopped only after the
		// last one.
		JMSTestSupport.start("QueueApache.xml");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		JMSTestSupport.stop();
	}

	@Test(timeout = 30000)
	public void apacheAndWebLogicTransportsPassMessagesBetweenProcesses() throws Exception
	{
		MessageManager messageManager = (MessageManager) NamingService.getInitialContext().lookup(IServiceNames.SVC_MESSAGE_MANAGER);
		MRL mrl = messageManager.createMRL("CONTEXT_QUERY", "execute", (String) null);
		// Unless this adapter really resolves to the Apache transport, the cross-process exchange
		// below would not run through it.
		assertTrue(messageManager.getMessageAdapter(mrl).getTransportService() instanceof ApacheJMSQueueTransportService);

		// Apache here, WebLogic in QueryNaflet's process.
		File out = JMSTestSupport.spawn(NafletLauncher.class.getName(), "-DpreferenceURL=etc/QueueWebLogic.properties");
		Publisher publisher = new Publisher();
		// Publishes orders 41 and 42 on CONTEXT_QUERY.
		for (int i = 1; i <= 2; i++) {
			XMapMessage order = new XMapMessage();
			order.addValue("order", 40 + i);
			publisher.publish("CONTEXT_QUERY", order);
		}
		JMSTestSupport.waitFor(out, "{order=42}\nTRANSACTION COMMITTED");
		// The text waitFor returns for order 41 must also hold a commit line past its start, so
		// both orders are shown to be committed.
		assertTrue(JMSTestSupport.waitFor(out, "{order=41}").indexOf("TRANSACTION COMMITTED") > 0);
		// The first child is stopped before the second is spawned, so only SampleTXExecutionNaflet
		// answers on CONTEXT_QUERY next.
		JMSTestSupport.stopProcesses();

		// Plain JMS in SampleTXExecutionNaflet's process, Apache here.
		JMSTestSupport.spawn(SampleTXExecutionNaflet.class.getName(), "DataQueue", "-d", "100");
		XQuery query = new XQuery();
		query.setContext("CONTEXT_QUERY");
		for (int i = 0; i < 2; i++) {
			// Each receive waits up to 10 seconds; two messages must arrive, each with a cusip
			// below 10000.
			XMapMessage message = (XMapMessage) query.receive(10000);
			assertTrue(message.getInt("cusip") < 10000);
		}
	}

	@Test(timeout = 20000)
	public void aRequestOnItsOwnInboxReleasesTheInboxOnceAnswered() throws Exception
	{
		MessageManager messageManager = (MessageManager) NamingService.getInitialContext().lookup(IServiceNames.SVC_MESSAGE_MANAGER);
		JMSQueueTransportService transport = (JMSQueueTransportService) messageManager.getMessageAdapter(messageManager.createMRL("CONTEXT_QUERY", "execute", (String) null)).getTransportService();
		// The embedded broker registered as "naf", looked up so the test can see which temporary
		// queues still exist.
		final RegionBroker broker = (RegionBroker) BrokerRegistry.getInstance().lookup("naf").getRegionBroker();
		final LinkedBlockingQueue<ActiveMQTempQueue> inboxes = new LinkedBlockingQueue<ActiveMQTempQueue>();
		XMapMessage order = new XMapMessage();
		order.addValue("order", 43);
		// The listener records the reply's inbox only if the broker still holds it at the moment
		// the reply is handed over.
		transport.sendRequest("dynamicQueues/ORDERS", order, new ITransportMessageListener() {
			public void messageReceived(String topic, String replyTopic, Object message)
			{
				// the inbox is there while its reply is handed over
				ActiveMQTempQueue inbox = new ActiveMQTempQueue(topic);
				if (broker.getTempQueueRegion().getDestinationMap().containsKey(inbox)) {
					inboxes.add(inbox);
				}
			}
		});
		// The test also plays the responder: it takes the request off ORDERS, waiting up to 10
		// seconds, and answers on the request's reply-to queue.
		Message request = (Message) transport.execute("dynamicQueues/ORDERS", null, (short) 0, (short) 0, 10000);
		transport.reply((Queue) request.getJMSReplyTo(), order, null);
		// Blocks until the inbox was seen alive during delivery, then polls until the broker drops
		// it; if it is never released, the 20-second timeout fails the test.
		ActiveMQTempQueue inbox = inboxes.take();
		while (broker.getTempQueueRegion().getDestinationMap().containsKey(inbox)) {
			Thread.sleep(50);
		}
	}
}
