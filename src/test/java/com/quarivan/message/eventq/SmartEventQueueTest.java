/*
 * Tests smart event queues from one SmartEventQueueManager bound in the naming service. Fetchers
 * registered per item ID read only the items enqueued since their last read, an enqueue listener
 * is called once per fetcher, and clean-ups drop items that every fetcher has read. It also checks
 * first-in first-out dequeue, a ComponentHelper handing batches to a receiver, and a
 * MessageCacheImpl reading the same queues and firing updates to its listeners.
 */
package com.quarivan.message.eventq;

import static org.junit.Assert.*;

import com.quarivan.message.pubsub.ISubscriberListener;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;
import com.quarivan.services.impl.MessageCacheImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class SmartEventQueueTest
{
	/**
	 * One manager serves all tests; each test uses its own queue name so that their items don't
	 * mix.
	 */
	private static SmartEventQueueManager manager = new SmartEventQueueManager();

	// for fetchers that are plain names: the default listener takes each fetcher for a ComponentHelper
	private static final IEnqueueListener IGNORED = new IEnqueueListener() {
		public void enqueued(String queueName, Object fetcherID, Object itemID)
		{
		}
	};

	@BeforeClass
	public static void bind() throws Exception
	{
		// Bound before any test, so that code which looks the manager up through the naming
		// service finds this instance.
		NamingService.getInitialContext().bind(IServiceNames.SVC_EVENT_QUEUE_MANAGER, manager);
	}

	@Test
	public void fetchersReadTheirItemsPastTheCleanUps()
	{
		ISmartEventQueue queue = manager.getSmartEventQueue("Quotes");
		final List<Object> told = new ArrayList<Object>();
		queue.setEnqueueListener(new IEnqueueListener() {
			public void enqueued(String queueName, Object fetcherID, Object itemID)
			{
				told.add(fetcherID);
			}
		});
		// "slow" reads nothing for 40 rounds and then gets all 40 IBM items at once; the null from
		// its second read shows that a read consumes them.
		queue.addQueueFetcher("slow", "IBM"); // registered on the empty queue
		queue.addQueueFetcher("fast", "IBM");
		queue.addQueueFetcher("fast", "MSFT");
		// Each round "fast" gets exactly the item just enqueued for each of its two item IDs.
		for (int i = 0; i < 40; i++) {
			queue.enqueue("IBM", "ibm" + i);
			queue.enqueue("MSFT", "msft" + i);
			assertArrayEquals(new Object[] { "ibm" + i }, queue.getAllItems("fast", "IBM"));
			assertArrayEquals(new Object[] { "msft" + i }, queue.getAllItems("fast", "MSFT"));
		}
		// 40 IBM items times two fetchers plus 40 MSFT items times one fetcher makes 120 listener
		// calls.
		assertEquals(120, told.size()); // each IBM to two fetchers, each MSFT to one
		assertEquals(40, queue.getAllItems("slow", "IBM").length);
		assertNull(queue.getAllItems("slow", "IBM"));
		for (int i = 40; i < 80; i++) {
			queue.enqueue("IBM", "ibm" + i);
			// getLastItem with a fetcher returns the newest item that fetcher has not read yet.
			assertEquals("ibm" + i, queue.getLastItem("slow", "IBM"));
			assertArrayEquals(new Object[] { "ibm" + i }, queue.getAllItems("fast", "IBM"));
			// Only IBM is enqueued in this loop, so fast's MSFT fetcher has nothing new and gets
			// null.
			assertNull(queue.getAllItems("fast", "MSFT"));
		}
		// the clean-ups dropped what every fetcher had read
		assertTrue(manager.getItems("Quotes").get("IBM").toString(), ((Integer) manager.getItems("Quotes").get("IBM")) < 40);
		// Without a fetcher, getLastItem returns the newest item whether it was read or not.
		assertEquals("ibm79", queue.getLastItem("IBM"));
		// A fetcher that was never registered gets null.
		assertNull(queue.getAllItems("nobody", "IBM"));
	}

	@Test
	public void lastItemAlreadyReadIsNotReturnedAgain()
	{
		ISmartEventQueue queue = manager.getSmartEventQueue("Reads");
		queue.setEnqueueListener(IGNORED);
		queue.addQueueFetcher("reader", "IBM");
		queue.enqueue("IBM", "ibm1");
		queue.enqueue("MSFT", "msft1");
		assertArrayEquals(new Object[] { "ibm1" }, queue.getAllItems("reader", "IBM"));
		queue.enqueue("MSFT", "msft2");
		// ibm1 was already read and only MSFT has arrived since, so null is returned rather than
		// ibm1 again.
		assertNull(queue.getLastItem("reader", "IBM"));
		queue.enqueue("IBM", "ibm2");
		assertEquals("ibm2", queue.getLastItem("reader", "IBM"));
	}

	@Test
	public void dequeueReturnsTheItemsInOrder()
	{
		ISmartEventQueue queue = manager.getSmartEventQueue("Orders");
		queue.enqueue("A", "first");
		queue.enqueue("B", "second");
		// dequeue is on the implementation, not the interface; it returns items in enqueue order
		// across item IDs and null once the queue is empty.
		SmartEventQueueImpl impl = (SmartEventQueueImpl) queue;
		assertEquals("first", impl.dequeue());
		assertEquals("second", impl.dequeue());
		assertNull(impl.dequeue());
		assertTrue(queue.isEmpty());
	}

	@Test(timeout = 10000)
	public void componentHelperDeliversBatchesAndCacheTellsListeners() throws Exception
	{
		final List<String> received = new ArrayList<String>();
		final ComponentHelper helper = new ComponentHelper(null, "helper", new IMessageReceiver() {
			public void processMessages(ComponentHelper h, String queueName, Object itemID, Object[] messages)
			{
				synchronized (received) {
					for (int i = 0; i < messages.length; i++) {
						received.add(itemID + ":" + messages[i]);
					}
					received.notifyAll();
				}
				h.setBlock(queueName, itemID); // ready for the next batch
			}
		});
		// Direct dispatch, as PubSubTest also uses for subscribers.
		helper.setDispatchType(ComponentHelper.DISPATCH_DIRECT);
		ISmartEventQueue queue = manager.getSmartEventQueue("Ticks");
		queue.enqueue("IBM", "ibm0");
		helper.addItemID("Ticks", "IBM", ComponentHelper.FETCH_ALL_ITEMS); // delivers the last item at once
		helper.addItemID("Ticks", "MSFT", ComponentHelper.FETCH_ALL_ITEMS);
		helper.start();
		helper.notifyFetch("Ticks", "IBM");
		helper.notifyFetch("Ticks", "MSFT");
		queue.enqueue("IBM", "ibm1");
		queue.enqueue("IBM", "ibm2");
		queue.enqueue("MSFT", "msft1");
		// At most 50 waits of 100 ms, nudging the helper after each, stopping once four messages
		// have arrived.
		for (int i = 0; i < 50 && received.size() < 4; i++) {
			synchronized (received) {
				received.wait(100);
			}
			helper.notifyImmediately(); // as the subscriber's timer does
		}
		Collections.sort(received); // items come in map order
		assertEquals("[IBM:ibm0, IBM:ibm1, IBM:ibm2, MSFT:msft1]", received.toString());
		helper.terminate();

		// The cache reads the "Trades" queue of the same manager.
		MessageCacheImpl cache = new MessageCacheImpl();
		ISmartEventQueue trades = manager.getSmartEventQueue("Trades");
		trades.setEnqueueListener(IGNORED);
		trades.addQueueFetcher("viewer", "IBM");
		trades.enqueue("IBM", "t1");
		trades.enqueue("MSFT", "m1");
		trades.getAllItems("viewer", "IBM"); // reads t1 and passes m1
		trades.enqueue("IBM", "t2");
		trades.enqueue("IBM", "t3");
		// The cache returns t2 and t3, the IBM items after viewer's read, and not t1.
		assertArrayEquals(new Object[] { "t2", "t3" }, (Object[]) cache.getAllMessages("Trades", "IBM"));
		assertEquals("t3", cache.getLastMessage("Trades", "IBM"));
		// An item ID with nothing enqueued gives null.
		assertNull(cache.getLastMessage("Trades", "ORCL"));
		final List<Object> updates = new ArrayList<Object>();
		ISubscriberListener listener = new ISubscriberListener() {
			public void dataReceived(String group, Object id, Object[] messages)
			{
				updates.add(id + "=" + messages[0]);
			}
		};
		cache.addUpdateListener("Trades", "IBM", listener);
		// Only this call reaches a listener, with the last IBM message: MSFT has no listener and
		// the listener is removed before the third call, so exactly one update is recorded.
		cache.fireUpdates("Trades", "IBM");
		cache.fireUpdates("Trades", "MSFT"); // no listener there
		cache.removeUpdateListener("Trades", "IBM", listener);
		cache.fireUpdates("Trades", "IBM");
		assertEquals("[IBM=t3]", updates.toString());
	}
}
