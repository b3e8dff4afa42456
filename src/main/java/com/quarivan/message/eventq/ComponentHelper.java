/*
 * Runs a thread that watches registered item IDs on named smart event queues and forwards new
 * messages to an IMessageReceiver. addItemID registers this object as a fetcher on a queue found
 * through JNDI and delivers that queue's last item at once. notifyFetch or setBlock marks an item
 * for fetching, and the notify methods wake the thread. Each loop pass runs dispatch, which pulls
 * messages for marked items into a MessageConcentrator. It then hands the batch to this thread or
 * to the Swing event thread, per the dispatch type. The loop holds this object's monitor except
 * inside wait(), and terminate ends it.
 */
package com.quarivan.message.eventq;

import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.swing.SwingUtilities;

public class ComponentHelper extends Thread
{
	/**
	 * Lookup types for addItemID: the newest message per pass, or every item the queue returns.
	 * Any other value acts like FETCH_LAST_ITEM.
	 */
	public static final int FETCH_LAST_ITEM = 0;
	public static final int FETCH_ALL_ITEMS = 1;

	/**
	 * Delivery modes: DISPATCH_DIRECT runs the concentrator inline, and DISPATCH_SWING posts it to
	 * the Swing event thread. Any other value acts like DISPATCH_SWING.
	 */
	public static final int DISPATCH_DIRECT = 0;
	public static final int DISPATCH_SWING = 1;
	
	private int dispatchType = DISPATCH_SWING;

	private static int counter = 0;

	private IMessageReceiver messageReceiver;

	/**
	 * Cleared only by terminate; the loop checks it after each wake-up.
	 */
	private boolean shouldRun = true;
	/**
	 * True when the last pass found every registered item marked but empty. notifyFetch() and
	 * notifyFetchSingle wake the thread only then.
	 */
	private boolean inNeedOfDispatch = false;

	/**
	 * Maps each queue name to its QueueEntry. messageQueueList is a snapshot of the keys, rebuilt
	 * as a new array on each change, so a reference taken by dispatch never changes under it.
	 */
	private HashMap messageQueueMap = new HashMap(15, 0.75f);
	private Object messageQueueList[] = new Object[0];

	private MessageConcentrator concentrator;
	
	private SmartEventQueueManager smartEventQueueManager;

	public ComponentHelper(ThreadGroup group, String threadName, IMessageReceiver messageReceiver)
	{
		super(group, threadName);
		counter++;
				
		try
		{
			// If the lookup fails, the stack trace is printed and construction still completes,
			// with smartEventQueueManager left null.
			InitialContext initial = NamingService.getInitialContext();
			smartEventQueueManager = (SmartEventQueueManager) initial.lookup(IServiceNames.SVC_EVENT_QUEUE_MANAGER);
		} catch(NamingException ex)
		{
			ex.printStackTrace();
		}
		
		this.messageReceiver = messageReceiver;
		// The concentrator keeps this helper so that receivers get it back in processMessages.
		concentrator = new MessageConcentrator(messageReceiver, this);
	}

	/**
	 * Ignored once the thread has started, because run reads dispatchType only once, at entry.
	 */
	public void setDispatchType(int dispatchType)
	{
		if (isAlive() == false)
		{
			this.dispatchType = dispatchType;
		}
	}
	
	public int getDisptachType()
	{
		return dispatchType;
	}

	/**
	 * Synchronized so that the whole loop owns this monitor. The synchronized sections of other
	 * threads get in only while the loop is in wait().
	 */
	public synchronized void run()
	{
		switch (dispatchType)
		{
		case DISPATCH_DIRECT:
			runDirect();
			break;
		case DISPATCH_SWING:
		default:
			runSwing();
			break;
		}
	}		
	
	/**
	 * One pass runs at entry, then each notify triggers another. Delivery runs inline while the
	 * monitor is still held, so a receiver that calls synchronized methods of this helper
	 * re-enters the monitor instead of blocking.
	 */
	private synchronized void runDirect()
	{
		boolean needWait = false;
		while (shouldRun)
		{
			try
			{
				needWait = dispatch();
				inNeedOfDispatch = needWait;

				// A batch is handed off only after the previous one has finished. Clearing the
				// flag first keeps a second hand-off from starting before MessageConcentrator.run
				// sets it true again.
				if (concentrator.size() > 0 && concentrator.isBatchComplete())
				{
					concentrator.setBatchComplete(false);
					concentrator.run();
				}
				// An InterruptedException from wait is printed and the loop goes on, so only
				// terminate stops it.
				wait();
			} catch (InterruptedException ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Same loop as runDirect, but the batch runs later on the Swing event thread, possibly after
	 * this monitor is released. Messages added before the posted run executes are delivered in
	 * that same run.
	 */
	private synchronized void runSwing()
	{
		boolean needWait = false;

		while (shouldRun)
		{
			try
			{
				needWait = dispatch();
				inNeedOfDispatch = needWait;
				
				if (concentrator.size() > 0 && concentrator.isBatchComplete())
				{
					concentrator.setBatchComplete(false);
					SwingUtilities.invokeLater(concentrator);
				}
				wait();
			} catch (InterruptedException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	// Collects pending messages into the concentrator; returns true if every item was left blocked
	private boolean dispatch() throws InterruptedException
	{
		boolean allBlocked = false;
		int itemIDCount = 0;
		int blockedItemIDCount = 0;
		// Local copies of the list arrays; registration methods replace these arrays instead of
		// editing them.
		Object[] queueList = messageQueueList;
		
		Set queueSet = messageQueueMap.entrySet();
		Map.Entry[] queueMapEntries = (Map.Entry[])queueSet.toArray(new Map.Entry[queueSet.size()]);
		for (int j = 0; j < queueList.length; j++)
		{
			QueueEntry queueEntry = 
				  (QueueEntry) messageQueueMap.get(queueList[j]);
			Object[] itemIDList = queueEntry.itemIDList;
			itemIDCount += itemIDList.length;
			for (int i = 0; i < itemIDList.length; i++)
			{
				Object itemID = itemIDList[i];
				ItemConditionalVarEntry itemConditionalVarEntry =
					(ItemConditionalVarEntry) queueEntry.itemIDMap.get(itemID);
				// Only items marked by notifyFetch or setBlock are fetched, and a new registration
				// starts unmarked.
				if (itemConditionalVarEntry.blockOnQueue)
				{
					Object[] messages;
					switch (itemConditionalVarEntry.lookupType)
					{
					case FETCH_ALL_ITEMS:
						messages = queueEntry.queue.getAllItems(this, itemID);
						break;

					case FETCH_LAST_ITEM:
					default:
						Object message = queueEntry.queue.getLastItem(this, itemID);
						if (message == null) {
							messages = null;
						} else {
							int[] arrayDimension = new int[] {1};
							// Builds a one-element array of the message's runtime class so that a
							// receiver can cast it; a String message yields a String[1].
							messages = (Object[])Array.newInstance(message.getClass(), arrayDimension);
							messages[0] = message;
						}
						break;
					}
					if (messages != null)
					{
						// Unmarks the item so later passes skip it until it is marked again.
						queueEntry.setBlockOnQueue(itemID, false);
						concentrator.add(queueEntry.queue.getQueueName(), itemID, messages);
					} else
					{
						// Counts an item that was marked but had nothing to fetch; it stays marked
						// for the next pass.
						blockedItemIDCount++;
					}
				}
			}
		}
		// Example: with three items, two of them marked and one of those empty, the count is 1 of
		// 3, so the result is false. With no items at all, 0 equals 0 and the result is true.
		if (blockedItemIDCount == itemIDCount)
		{
			allBlocked = true;
		}
		return allBlocked;
	}

	private boolean dispatch2() throws InterruptedException
	{
		boolean allBlocked = false;
		int itemIDCount = 0;
		int blockedItemIDCount = 0;
		Object[] queueList = messageQueueList;
		
		Set queueSet = messageQueueMap.entrySet();
		Map.Entry[] queueMapEntries = (Map.Entry[])queueSet.toArray(new Map.Entry[queueSet.size()]);
		for (int j = 0; j < queueList.length; j++)
		{
			QueueEntry queueEntry = 
				  (QueueEntry) messageQueueMap.get(queueList[j]);
			Object[] itemIDList = queueEntry.itemIDList;
			itemIDCount += itemIDList.length;
			for (int i = 0; i < itemIDList.length; i++)
			{
				Object itemID = itemIDList[i];
				ItemConditionalVarEntry itemConditionalVarEntry =
					(ItemConditionalVarEntry) queueEntry.itemIDMap.get(itemID);
				if (itemConditionalVarEntry.blockOnQueue)
				{
					Object[] messages;
					switch (itemConditionalVarEntry.lookupType)
					{
					case FETCH_ALL_ITEMS:
						messages = queueEntry.queue.getAllItems(this, itemID);
						break;

					case FETCH_LAST_ITEM:
					default:
						Object message = queueEntry.queue.getLastItem(this, itemID);
						if (message == null) {
							messages = null;
						} else {
							messages = new Object[1];
							messages[0] = message;
						}
						break;
					}
					if (messages != null)
					{
						queueEntry.setBlockOnQueue(itemID, false);
						concentrator.add(queueEntry.queue.getQueueName(), itemID, messages);
					} else
					{
						blockedItemIDCount++;
					}
				}
			}
		}
		if (concentrator.size() > 0 && concentrator.isBatchComplete())
		{
			concentrator.setBatchComplete(false);
			SwingUtilities.invokeLater(concentrator);
		}
		if (blockedItemIDCount == itemIDCount)
		{
			allBlocked = true;
		}
		return allBlocked;
	}
	
	/**
	 * Marks the item for fetching and wakes the thread. An unknown queue does nothing, while a
	 * null or unregistered item still wakes the thread without marking anything.
	 */
	public synchronized void notifyFetch(String queueName, Object itemID)
	{
		QueueEntry queueEntry = (QueueEntry) 
			messageQueueMap.get(queueName);
		if (queueEntry == null)
		{
			return;
		}
		queueEntry.setBlockOnQueue(itemID, true);
		notify();
	}
	
	/**
	 * Marks the item without waking the thread; it is fetched on the next pass that any notify
	 * starts.
	 */
	public synchronized void setBlock(String queueName, Object itemID)
	{
		QueueEntry queueEntry = (QueueEntry) 
			messageQueueMap.get(queueName);
		if (queueEntry == null)
		{
			return;
		}
		queueEntry.setBlockOnQueue(itemID, true);
	}

	/**
	 * Wakes the loop even when nothing is marked.
	 */
	public synchronized void notifyImmediately()
	{
		notify();
	}
	
	/**
	 * Wakes the loop only when the last pass ended with every item marked and empty.
	 */
	public synchronized void notifyFetch()
	{
		if (inNeedOfDispatch)
		{
			notify();
		}
	}

	/**
	 * Wakes the loop under the same condition, and only if the item is registered on that queue.
	 * It marks nothing, so the pass fetches only items that are already marked.
	 */
	public synchronized void notifyFetchSingle(String queueName, Object itemID)
	{
		if (inNeedOfDispatch)
		{
			QueueEntry queueEntry = (QueueEntry) 
				messageQueueMap.get(queueName);
			if (queueEntry == null)
			{
				return;
			}
			ItemConditionalVarEntry itemConditionalVarEntry =
				queueEntry.getItemConditionalVarEntry(itemID);
			if (itemConditionalVarEntry == null)
			{
				return;
			}
			notify();
		}
	}

	/**
	 * Registers this helper as a fetcher with the queue before taking the monitor, then records
	 * the item. Registering an item twice raises its count and keeps the first lookup type, so two
	 * addItemID calls followed by one removeItemID leave it registered. Any last item the queue
	 * reports is delivered at once, on the calling thread in DISPATCH_DIRECT mode.
	 */
	public void addItemID(String queueName, Object itemID, int lookupType)
	{
		ISmartEventQueue queue = smartEventQueueManager.getSmartEventQueue(queueName);
		queue.addQueueFetcher(this, itemID);
		
		QueueEntry queueEntry;
		// The map changes only between dispatch passes, which read it holding this monitor.
		synchronized (this)
		{
			queueEntry = (QueueEntry) messageQueueMap.get(queueName);
			if (queueEntry == null)
			{
				queueEntry = new QueueEntry(queue);
				messageQueueMap.put(queueName, queueEntry);
				messageQueueList = messageQueueMap.keySet().toArray();
			}
			queueEntry.addItemID(itemID, lookupType);
		}
		
		// Uses the one-argument getLastItem with the item ID and delivers the result without
		// marking the item.
		Object message = queue.getLastItem(itemID);
		if (message != null)
		{
			int[] arrayDimension = new int[] {1};
			Object[] messages = (Object[]) Array.newInstance(message.getClass(), arrayDimension);
			messages[0] = message;
			concentrator.add(queueName, itemID, messages);
		}
		// Same hand-off rule as the loop, but it runs outside this monitor.
		if (concentrator.size() > 0 && concentrator.isBatchComplete())
		{
			concentrator.setBatchComplete(false);
			switch (dispatchType)
			{
			case DISPATCH_DIRECT:
				concentrator.run();
				break;
			case DISPATCH_SWING:
			default:
				SwingUtilities.invokeLater(concentrator);
				break;
			}
		}
	}

	public void addItemID(String queueName, Object itemID)
	{
		addItemID(queueName, itemID, FETCH_LAST_ITEM);
	}
	
	/**
	 * Lowers the item's count and, under the monitor, removes this fetcher for that item from the
	 * queue on every call, even when the count stays above zero. The QueueEntry stays in the map
	 * after its last item goes.
	 */
	public void removeItemID(String queueName, Object itemID)
	{
		QueueEntry queueEntry = (QueueEntry) 
			messageQueueMap.get(queueName);
		if (queueEntry == null)
		{
			return;
		}
		
		synchronized (this)
		{
			queueEntry.removeItemID(itemID);
	
			ISmartEventQueue queue = smartEventQueueManager.getSmartEventQueue(queueName);
			queue.removeQueueFetcher(this, itemID);
	
			messageQueueList = messageQueueMap.keySet().toArray();
		}
	}

	/**
	 * Unregisters this helper from every queue, then swaps in an empty map and list instead of
	 * clearing the old ones.
	 */
	public void removeAllItemIDs()
	{
		synchronized (this)
		{
			Set queueSet = messageQueueMap.keySet();
			String[] queueNames = (String[])queueSet.toArray(new String[queueSet.size()]);
			for (int i = 0; i < queueNames.length; i++)
			{
				ISmartEventQueue queue = smartEventQueueManager.getSmartEventQueue(queueNames[i]);
				queue.removeQueueFetcher(this);
			}
			messageQueueMap = new HashMap(15, 0.75f);
			messageQueueList = new Object[0];
		}
	}
	
	/**
	 * Returns a new array of registered queue names, which is empty when there are none.
	 */
	public String[] getAllQueueNames()
	{
		Set queueSet = messageQueueMap.keySet();
		String[] queueNames = (String[])queueSet.toArray(new String[queueSet.size()]);
		return queueNames;
	}

	/**
	 * Returns the entry's own array. Registrations replace that array rather than edit it, so the
	 * caller keeps a snapshot. Returns null for an unknown queue.
	 */
	public Object[] getAllItemIDs(String queueName)
	{
		QueueEntry queueEntry = (QueueEntry) 
			messageQueueMap.get(queueName);
		if (queueEntry == null)
		{
			return null;
		}
		return queueEntry.itemIDList;
	}
	
	/**
	 * Counts distinct item IDs, not registrations.
	 */
	public int getItemIDCount(String queueName)
	{
		QueueEntry queueEntry = (QueueEntry) 
			messageQueueMap.get(queueName);
		if (queueEntry == null)
		{
			return 0;
		}
		return queueEntry.itemIDMap.size();
	}

	/**
	 * Reads through the fetcher-specific getLastItem without changing the item's mark.
	 */
	public Object getLastMessage(String queueName, Object itemID)
	{
		QueueEntry queueEntry = (QueueEntry) 
			messageQueueMap.get(queueName);
		// An unregistered queue name gives null, like the other getters.
		if (queueEntry == null)
		{
			return null;
		}
		return queueEntry.queue.getLastItem(this, itemID);		
	}
	
	public IMessageReceiver getMessageReceiver()
	{
		return messageReceiver;
	}

	/**
	 * Also updates the concentrator, so the next delivered batch goes to the new receiver.
	 */
	public void setMessageReceiver(IMessageReceiver messageReceiver)
	{
		this.messageReceiver = messageReceiver;
		concentrator.setMessageReceiver(messageReceiver);
	}
	
	/**
	 * Blocks until the loop is in wait(), since the loop holds this monitor the rest of the time.
	 * removeAllItemIDs re-enters the monitor, and notify lets the loop see shouldRun false and
	 * return.
	 */
	public synchronized void terminate()
	{
		removeAllItemIDs();
		shouldRun = false;
		notify();
	}

	/**
	 * Registration for one queue: each item ID maps to its flags, and itemIDList is a key snapshot
	 * rebuilt on each change. Writes lock itemIDMap, but isBlockOnQueue and
	 * getItemConditionalVarEntry read it without that lock.
	 */
	private static class QueueEntry
	{
		private ISmartEventQueue queue;
		private HashMap itemIDMap = new HashMap(15, 0.8f);
		private Object[] itemIDList = new Object[0];

		QueueEntry(ISmartEventQueue queue)
		{
			this.queue = queue;
		}

		public void addItemID(Object itemID, int lookupType)
		{
			synchronized (itemIDMap)
			{
				ItemConditionalVarEntry entry = (ItemConditionalVarEntry) itemIDMap.get(itemID);
				if (entry == null)
				{
					itemIDMap.put(itemID, new ItemConditionalVarEntry(lookupType,
							false));
				} else
				{
					entry.registrationCount++;
				}
				itemIDList = itemIDMap.keySet().toArray();
			}
		}

		public void removeItemID(Object itemID)
		{
			synchronized (itemIDMap)
			{
				ItemConditionalVarEntry entry = (ItemConditionalVarEntry) itemIDMap.get(itemID);
				if (entry == null)
				{
					return;
				}
				// The item leaves the map only when its last registration is removed.
				if (--entry.registrationCount <= 0)
				{
					itemIDMap.remove(itemID);
				}

				itemIDList = itemIDMap.keySet().toArray();
			}
		}

		/**
		 * A null item ID, or one that is not registered, is ignored.
		 */
		public void setBlockOnQueue(Object itemID, boolean blockOnQueue)
		{
			if (itemID == null)
				return;
			synchronized (itemIDMap)
			{
				ItemConditionalVarEntry entry = (ItemConditionalVarEntry) itemIDMap.get(itemID);
				if (entry == null)
				{
					return;
				}
				entry.blockOnQueue = blockOnQueue;
			}
		}

		public boolean isBlockOnQueue(Object itemID)
		{
			ItemConditionalVarEntry entry = (ItemConditionalVarEntry) itemIDMap.get(itemID);
			if (entry == null)
			{
				return false;
			} 
			else
			{
				return entry.blockOnQueue;
			}
		}

		public ItemConditionalVarEntry getItemConditionalVarEntry(Object itemID)
		{
			return (ItemConditionalVarEntry) itemIDMap.get(itemID);
		}
	}

	/**
	 * State for one item: the lookup type, the marked-for-fetch flag, which starts false, and a
	 * registration count starting at 1.
	 */
	private static class ItemConditionalVarEntry
	{
		private int lookupType;
		private boolean blockOnQueue;
		private int registrationCount = 1;

		ItemConditionalVarEntry(int lookupType, boolean blockOnQueue)
		{
			this.lookupType = lookupType;
			this.blockOnQueue = blockOnQueue;
		}
	}
}
