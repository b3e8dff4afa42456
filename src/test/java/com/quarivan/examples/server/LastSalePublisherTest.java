/*
 * Subscribes to every last-sale topic, spawns a LastSalePublisher in another process, and waits
 * until prices for both SUNW and ORCL have arrived. The 30 s test timeout bounds the wait.
 */
package com.quarivan.examples.server;

import com.quarivan.message.XMapMessage;
import com.quarivan.message.pubsub.ISubscriberListener;
import com.quarivan.message.pubsub.Subscriber;
import com.quarivan.services.message.adapters.JMSTestSupport;

import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LastSalePublisherTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		JMSTestSupport.start("LastSaleReceiver.xml");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		JMSTestSupport.stop();
	}

	@Test(timeout = 30000)
	public void subscriberInAnotherProcessReceivesTheLastSales() throws Exception
	{
		final Set<String> securities = new HashSet<String>();
		Subscriber subscriber = new Subscriber(Subscriber.DISPATCH_DIRECT);
		subscriber.addSubscriberListener(new ISubscriberListener() {
			public void dataReceived(String messageGroupID, Object messageID, Object[] messages)
			{
				synchronized (securities) {
					for (int i = 0; i < messages.length; i++) {
						XMapMessage message = (XMapMessage) messages[i];
						// Messages without LAST_SALE_PRICE are ignored, so a security only counts
						// once a price has arrived for it.
						if (message.getValue("LAST_SALE_PRICE") != null) {
							securities.add((String) message.getValue("ISI"));
						}
					}
					// Wakes the test thread after each batch, and the loop below rechecks both
					// securities.
					securities.notifyAll();
				}
			}
		});
		// The subscription is made before the publisher is spawned, so early messages are not
		// lost.
		subscriber.subscribe("CONTEXT"); // every LAST_SALE.<security> topic
		JMSTestSupport.spawn(LastSalePublisher.class.getName(), "200");
		synchronized (securities) {
			while (!securities.contains("SUNW") || !securities.contains("ORCL")) {
				securities.wait();
			}
		}
	}
}
