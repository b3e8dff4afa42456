/*
 * Runs publishers and subscribers over the JMS setup made from JMSPubSub.xml. LastSalePublisher
 * runs in another process while four kinds of subscriber (cache, issue, X and plain) each
 * subscribe to LAST_SALE for one or two securities. The test then publishes one sale itself, reads
 * the last messages back from the message cache and waits for the X subscriber's auto-pilot to
 * settle on a weight.
 */
package com.quarivan.message.pubsub;

import static org.junit.Assert.*;

import com.quarivan.examples.server.LastSalePublisher;
import com.quarivan.message.XMapMessage;
import com.quarivan.message.pubsub.impl.IssueSubscriberImpl;
import com.quarivan.services.IMessageCache;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;
import com.quarivan.services.message.adapters.JMSTestSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Pub/sub through the publishers and subscribers, with the message cache. */
public class PubSubTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		// Started once for the class and stopped after it, so every subscriber in the test shares
		// one setup.
		JMSTestSupport.start("JMSPubSub.xml");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		JMSTestSupport.stop();
	}

	/** Keeps what a subscriber delivers. */
	static class Received implements IIssueSubscriberListener
	{
		/**
		 * Synchronized, because subscriber threads add while the test thread reads the size.
		 */
		final List<XMapMessage> messages = Collections.synchronizedList(new ArrayList<XMapMessage>());

		public void dataReceived(String contextGroupName, Object messageID, Object[] data)
		{
			for (Object message : data) {
				messages.add((XMapMessage) message);
			}
		}

		/**
		 * Polls every 20 ms until count messages have arrived and returns the count-th one; it has
		 * no limit of its own, only the test timeout stops it.
		 */
		XMapMessage await(int count) throws InterruptedException
		{
			while (messages.size() < count) {
				Thread.sleep(20);
			}
			return messages.get(count - 1);
		}
	}

	@Test(timeout = 30000)
	public void lastSalesOfAnotherProcessReachEachSubscriberAndTheCache() throws Exception
	{
		// The publisher runs as a separate JVM with the argument "100".
		JMSTestSupport.spawn(LastSalePublisher.class.getName(), "100");
		Received cached = new Received(), issues = new Received(), direct = new Received(), published = new Received();
		XCacheSubscriber cacheSubscriber = new XCacheSubscriber();
		cacheSubscriber.addSubscriberListener(cached);
		cacheSubscriber.subscribe("MSFT", "LAST_SALE", "SecurityID=MSFT");
		IssueSubscriberImpl issueSubscriber = new IssueSubscriberImpl();
		issueSubscriber.addIssueSubscriberListener(issues);
		issueSubscriber.subscribe("INTC", "LAST_SALE", "SecurityID=INTC");
		XSubscriber subscriber = new XSubscriber(XSubscriber.DISPATCH_DIRECT);
		subscriber.addSubscriberListener(direct);
		// Starts at weight 0.5 with the auto-pilot on, so the pilot may change it as traffic
		// arrives.
		subscriber.setPerformanceWeight(0.5f);
		subscriber.setAutoPerformancePilotEnabled(true);
		subscriber.subscribe("DELL", "LAST_SALE", "SecurityID=DELL");
		subscriber.subscribe("CSCO", "LAST_SALE", "SecurityID=CSCO");
		Subscriber own = new Subscriber(Subscriber.DISPATCH_DIRECT);
		own.addSubscriberListener(published);
		own.subscribe("IBM", "LAST_SALE", "SecurityID=IBM");

		// LAST_SALE maps the publisher's ISI to SecurityID.
		assertEquals("MSFT", cached.await(2).getValue("SecurityID"));
		assertEquals("INTC", issues.await(2).getValue("SecurityID"));
		// Six messages over the two securities of this subscriber.
		direct.await(6);
		XMapMessage sale = new XMapMessage();
		sale.addValue("SecurityID", "IBM");
		sale.addValue("Price", "99.5");
		// Published with the selector SecurityID=IBM, it reaches the plain subscriber subscribed
		// with the same one.
		new XPublisher().publish("LAST_SALE", sale, "SecurityID=IBM");
		assertEquals("99.5", published.await(1).getValue("Price"));

		IMessageCache cache = (IMessageCache) NamingService.getInitialContext().lookup(IServiceNames.SVC_MESSAGE_CACHE);
		// The cache is read by subscription group then context, here ("INTC", "LAST_SALE").
		assertEquals("INTC", ((XMapMessage) cache.getLastMessage("INTC", "LAST_SALE")).getValue("SecurityID"));
		assertEquals("MSFT", ((XMapMessage) cache.getLastMessage("MSFT", "LAST_SALE")).getValue("SecurityID"));
		// Four securities ten times a second: the auto-pilot picks the lightest weight.
		while (subscriber.getPerformanceWeight() != 0.1f) {
			// The weight is compared exactly with 0.1f; only the test timeout bounds this wait.
			Thread.sleep(50);
		}
	}
}
