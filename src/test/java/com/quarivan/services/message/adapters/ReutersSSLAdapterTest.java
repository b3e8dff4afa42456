/*
 * Launches NafletLauncher once with etc/reuters.properties and feeds record updates through
 * RTRecord.update. The test first waits for a merged IBM record to be printed. It then checks that
 * a subscriber on Quotes/MSFT and a cache update listener both see updates, and that the cache's
 * last message keeps fields from earlier updates. After cancel, neither receives anything more.
 */
package com.quarivan.services.message.adapters;

import static org.junit.Assert.*;

import com.quarivan.message.XMapMessage;
import com.quarivan.message.pubsub.ISubscriberListener;
import com.quarivan.message.pubsub.Subscriber;
import com.quarivan.naflet.NafletLauncher;
import com.quarivan.services.IMessageCache;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;
import com.reuters.sfc.realtime.general.RTRecord;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * NafletLauncher with etc/reuters.properties; the record data come from RTRecord.update.
 */
public class ReutersSSLAdapterTest
{
	/**
	 * Shared for the whole class and never reset.
	 */
	private static final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@BeforeClass
	public static void launch()
	{
		System.setOut(new PrintStream(out, true));
		System.setProperty("preferenceURL", "etc/reuters.properties");
		new NafletLauncher(new String[0]);
	}

	private static class Received implements ISubscriberListener
	{
		/**
		 * A blocking queue, so the dispatch thread can add while the test thread polls.
		 */
		LinkedBlockingQueue<Object> messages = new LinkedBlockingQueue<Object>();

		public void dataReceived(String messageGroupID, Object messageID, Object[] data)
		{
			for (int i = 0; i < data.length; i++) {
				messages.add(data[i]);
			}
		}

		/** Waits for a message with the given TRDPRC_1; false after timeout ms without one. */
		boolean waitForPrice(String price, long timeout) throws InterruptedException
		{
			// Each poll waits up to the full timeout, and messages with another price are dropped.
			// False comes back only after one whole timeout passes with no message at all.
			for (Object m; (m = messages.poll(timeout, TimeUnit.MILLISECONDS)) != null;) {
				if (price.equals(((XMapMessage) m).getValue("TRDPRC_1"))) {
					return true;
				}
			}
			return false;
		}
	}

	@Test(timeout = 20000)
	public void recordUpdatesReachTheSubscriberAndTheCacheUntilUnsubscribed() throws Exception
	{
		RTRecord.update("IBM.N DSPLY_NAME=IBM TRDPRC_1=101.50");
		RTRecord.update("IBM.N TRDPRC_1=101.60");
		// The second update carries only TRDPRC_1, yet the printed message still holds DSPLY_NAME,
		// so updates merge into the record.
		while (!out.toString().contains("message = {ISI=IBM.N, DSPLY_NAME=IBM, TRDPRC_1=101.60}")) {
			Thread.sleep(50);
		}

		Received subscribed = new Received();
		Received cached = new Received();
		Subscriber subscriber = new Subscriber(Subscriber.DISPATCH_DIRECT);
		subscriber.addSubscriberListener(subscribed);
		IMessageCache cache = (IMessageCache) NamingService.getInitialContext().lookup(IServiceNames.SVC_MESSAGE_CACHE);
		// The cache listener is registered before the subscription, so it also sees the first
		// update.
		cache.addUpdateListener("Quotes", "MSFT", cached);
		subscriber.subscribe("Quotes", "MSFT");
		RTRecord.update("MSFT.O TRDPRC_1=27.10 BID=27.09");
		RTRecord.update("MSFT.O TRDPRC_1=27.12");
		assertTrue(subscribed.waitForPrice("27.12", 5000));
		assertTrue(cached.waitForPrice("27.12", 5000));
		// BID, sent only in the first update, survives the second one in the cache.
		assertEquals("27.09", ((XMapMessage) cache.getLastMessage("Quotes", "MSFT")).getValue("BID"));

		subscriber.cancel("Quotes", "MSFT");
		RTRecord.update("MSFT.O TRDPRC_1=27.20");
		// The subscriber's 500 ms wait already gave the update time to arrive, so the cache check
		// needs only 10 ms.
		assertFalse(subscribed.waitForPrice("27.20", 500));
		assertFalse(cached.waitForPrice("27.20", 10));
	}
}
