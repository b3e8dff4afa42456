/*
 * Checks example publishers running in other processes. In the first test, RandomPublisher
 * messages reach a subscriber on CONTEXT, and a SamplePublisherNaflet feeds DataQueue, which an
 * XQuery reads. In the second test, the NafletLauncher's own output shows the sample publisher and
 * the receiver working. Child processes are stopped after each test, so publishers from one test
 * cannot feed the next, while the broker lives for the whole class.
 */
package com.quarivan.examples.server;

import static org.junit.Assert.*;

import com.quarivan.message.XMapMessage;
import com.quarivan.message.pubsub.ISubscriberListener;
import com.quarivan.message.pubsub.Subscriber;
import com.quarivan.message.query.XQuery;
import com.quarivan.naflet.NafletLauncher;
import com.quarivan.services.message.adapters.JMSTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RandomPublisherTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		JMSTestSupport.start("RandomPublisher.xml");
	}

	@After
	public void stopProcesses() throws Exception
	{
		JMSTestSupport.stopProcesses();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		JMSTestSupport.stop();
	}

	@Test(timeout = 30000)
	public void publishersInAnotherProcessReachTheirContexts() throws Exception
	{
		final List<Object> received = new ArrayList<Object>();
		Subscriber subscriber = new Subscriber(Subscriber.DISPATCH_DIRECT);
		subscriber.addSubscriberListener(new ISubscriberListener() {
			public void dataReceived(String messageGroupID, Object messageID, Object[] messages)
			{
				synchronized (received) {
					// Only the first message of each batch is recorded, and that is enough for the
					// check below.
					received.add(((XMapMessage) messages[0]).getValue("cusip"));
					received.notifyAll();
				}
			}
		});
		subscriber.subscribe("CONTEXT");
		// The subscription already exists when the publisher starts, so its first messages are
		// seen.
		JMSTestSupport.spawn(RandomPublisher.class.getName(), "CONTEXT", "-d", "200");
		synchronized (received) {
			while (received.isEmpty()) {
				received.wait();
			}
		}
		assertTrue(received.get(0) instanceof String);

		// SamplePublisherNaflet's main runs the naflet, which publishes to the context of its arguments.
		JMSTestSupport.spawn(SamplePublisherNaflet.class.getName(), "DataQueue", "-d", "200");
		XQuery query = new XQuery();
		query.setContext("DataQueue");
		// Waits up to 20000 ms for a message on DataQueue. It must carry a cusip and a Double
		// price.
		XMapMessage message = (XMapMessage) query.receive(20000);
		assertNotNull(message.getValue("cusip"));
		assertTrue(message.getValue("price") instanceof Double);
	}

	@Test(timeout = 30000)
	public void launcherRunsTheSamplePublisherAndTheReceiver() throws Exception
	{
		// The output returned by waitFor, which watched for "cusip=", must also show a message ID
		// of CONTEXT.
		String output = JMSTestSupport.waitFor(JMSTestSupport.spawn(NafletLauncher.class.getName(), "-d", "200"), "cusip=");
		assertTrue(output, output.contains("Message ID = CONTEXT"));
	}
}
