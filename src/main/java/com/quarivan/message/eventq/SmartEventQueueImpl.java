package com.quarivan.message.eventq;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * SmartEventQueueImpl is a general purpose event queue optimized for multiple types
 * of events of identical data types. Use <code>enqueue</code> to add events. Use
 * <code>getAllItems</code> to retrieve events. Unlike the <code>dequeue</code>
 * method, the <code>getAllItems</code> does not immediately remove the items.
 * The communication of entries inside the event queue among fetchers is
 * independent. The events are automatically removed from the queue when they are
 * recognized as stale (i.e., all fetchers have fetched the items interested). Use
 * <code>setEnqueueListener</code> associated with an instance of this class to
 * set a listener that gets called when an event is enqueued in this queue.
 * 
 */
class SmartEventQueueImpl implements ISmartEventQueue
{
	/**
	 * Outputs raw data during get operations for debugging purposes if set to true.
	 * The default is false. Use the static method setDump() to set this value.
	 */
    public static boolean isDump = false;
	
	private String name;
	
	// Number of fetches between queue clean ups.
	private static int QUEUE_CLEAN_COUNTER_THRESHOLD = 30;
	private int queueCleanCounter = 0;
	private Object fetcherIDLock = new Object();
	
	private SList queue;
	private HashMap itemIDMap;
	private Object itemIDList[];
	private HashMap lastEntryMap;
	private IEnqueueListener enqueueListener;
	
	/**
	 * Create SmartEventQueueImpl
	 * @param queueName queue name
	 */
	SmartEventQueueImpl(String queueName)
	{
		queue = new SList();
		itemIDMap = new HashMap();
		itemIDList = new Object[0];
		lastEntryMap = new HashMap(20, (float)0.75);
		enqueueListener = new ComponentHelperEnqueueListener();
		this.name = queueName;
	}
	
	/**
	 * Returns the queue name given at the time of creation.
	 */
	public String getQueueName()
	{
		return this.name;
	}
	
	public static void setQueueCleanCounterThreashold(int threashold)
	{
		QUEUE_CLEAN_COUNTER_THRESHOLD = threashold;
	}
	
	/**
	 * Runs a real clean-up only on every QUEUE_CLEAN_COUNTER_THRESHOLD-th call; every other call
	 * just increments the counter. Callers invoke it after a fetch that advanced a fetcher.
	 */
	private void cleanUpQueue()
	{
		queueCleanCounter++;
		if (queueCleanCounter < QUEUE_CLEAN_COUNTER_THRESHOLD) {
			return;
		}
		// This check uses a fixed 30, not the configurable threshold, so with a threshold below 30
		// garbage collection is never requested.
		if (queueCleanCounter>= 30)
			System.gc();
		if(isDump) {
        	System.out.println("****** SmartEventQueue: "+name);
        	System.out.println("Queue size before clean up: "+queue.size());
        }
		// Walk through the entire pool of queue fetcher id's and
		// see who has the lowest index
		int cutLineIndex = Integer.MAX_VALUE;
		SList.Entry cutLineEntry = null;
		Object itemID;
		FetcherIDRef fetcherIDRef;
		Object fetcherIDList[];
		HashMap fetcherIDMap;
		FetcherIDEntry fetcherIDEntry;
		// Walk through each fetcher id list
		FetcherIDRef fetcherIDRefList[] = new FetcherIDRef[itemIDList.length];
		synchronized(fetcherIDLock) {
			for (int i = 0; i < itemIDList.length; i++) {
				itemID = itemIDList[i];
				fetcherIDRef = (FetcherIDRef)itemIDMap.get(itemID);
				if (fetcherIDRef == null) {
					continue;
				}
				fetcherIDMap = fetcherIDRef.fetcherIDMap;
				fetcherIDList = fetcherIDRef.fetcherIDList;
				fetcherIDRefList[i] = fetcherIDRef;

				// For each given fetcher id, get the lowest index
				for (int j = 0; j < fetcherIDList.length; j++) {
					fetcherIDEntry = (FetcherIDEntry)fetcherIDMap.get(fetcherIDList[j]);
					if (fetcherIDEntry == null) {
						continue;
					}
					if (cutLineIndex > fetcherIDEntry.nextIndex) {
						cutLineIndex = fetcherIDEntry.nextIndex;
						cutLineEntry = fetcherIDEntry.lastEntry;
					}
				}
			} // end for
			
			// Re-adjust the indexes
			for (int i = 0; i < fetcherIDRefList.length; i++) {
				fetcherIDRef = fetcherIDRefList[i];
				if (fetcherIDRef == null) {
					continue;
				}
				// With the cutLineIndex, we need to advance our reader index 
				fetcherIDList = fetcherIDRef.fetcherIDList;
				fetcherIDMap = fetcherIDRef.fetcherIDMap;
				// re-adjust indexes
				for (int j = 0; j < fetcherIDList.length; j++) {
					fetcherIDEntry = (FetcherIDEntry)fetcherIDMap.get(fetcherIDList[j]);
					if(fetcherIDEntry==null)
						continue;
					// Indexes are relative to the queue head, so after trimming they are shifted
					// by the same amount. For example, fetchers at 5 and 9 become 0 and 4.
					fetcherIDEntry.nextIndex -= cutLineIndex;
				}
			} // end for
		
		// Reset the queue with the new cut line: cutLineEntry
		// This queue can be reseted when queue fetcherID list
		// "fetcherIDList" is not empty. A fetcher that has read nothing (index 0) still holds the
		// header or the first entry, so nothing is cut then.
		if (cutLineEntry != null && cutLineIndex > 0) {
			synchronized(queue) {
				queue.replaceTopEntries(cutLineEntry, cutLineIndex - 1);
			}
		}
		}

		// The counter is reset only after a completed clean-up, so the next one waits another full
		// threshold of fetches.
		queueCleanCounter = 0;
		if (isDump) {
            System.out.println("After cleanup");
            dump();
            Runtime runtime = Runtime.getRuntime();
            System.out.println("Free memory = "+runtime.freeMemory()+"  Total memory = "+runtime.totalMemory());
            System.out.println();
        }
  
	}

    /**
     * Sums the lowest fetcher index per item id, then subtracts 2 if the sum exceeds 1.
     * cutLineIndex is not reset between item ids, so each item id adds the lowest index seen so
     * far and the total depends on itemIDList order. For example, lowest indexes 7 then 3 give 7 +
     * 3 - 2 = 8.
     */
    public int getStaleBO () {

		int cutLineIndex = Integer.MAX_VALUE;
		SList.Entry cutLineEntry = null;
		Object itemID;
		FetcherIDRef fetcherIDRef;
		Object fetcherIDList[];
		HashMap fetcherIDMap;
		FetcherIDEntry fetcherIDEntry;
		// Walk through each fetcher id list
		FetcherIDRef fetcherIDRefList[] = new FetcherIDRef[itemIDList.length];
		int iStaleBO = 0;
		synchronized(fetcherIDLock) {

			for (int i = 0; i < itemIDList.length; i++) {

				itemID = itemIDList[i];
				fetcherIDRef = (FetcherIDRef)itemIDMap.get(itemID);
				if (fetcherIDRef == null) {
					continue;
				}
				fetcherIDMap = fetcherIDRef.fetcherIDMap;
				fetcherIDList = fetcherIDRef.fetcherIDList;
				fetcherIDRefList[i] = fetcherIDRef;
				// For each given fetcher id, get the lowest index
				for (int j = 0; j < fetcherIDList.length; j++) {
					fetcherIDEntry = (FetcherIDEntry)fetcherIDMap.get(fetcherIDList[j]);
					if (fetcherIDEntry == null) {
						continue;
					}
					if (cutLineIndex > fetcherIDEntry.nextIndex) {
						cutLineIndex = fetcherIDEntry.nextIndex;
						cutLineEntry = fetcherIDEntry.lastEntry;
					}
				}
			iStaleBO += cutLineIndex;
			} // end for
			if ( iStaleBO > 1) iStaleBO -=2;
		}
		return iStaleBO;
	}

   // Counts the queued entries per item id
   public java.util.Hashtable getItems()
   {

	   // An empty queue yields null rather than an empty table.
	   if(queue.size() == 0)
		return null;

	   Hashtable itemTable = new java.util.Hashtable();
	   SList.Entry entry = queue.getFirstEntry();
	   SList.Entry nextEntry = entry.next;
	   int number = 0;
	   while (entry != null) {
		   Integer i = (Integer)itemTable.get(((QueueEntry)entry.item).itemID);

		if(i==null)
		   itemTable.put(((QueueEntry)entry.item).itemID, new Integer(1));
		else {
		 number = i.intValue() + 1;
		 itemTable.put(((QueueEntry)entry.item).itemID, new Integer(number));
		}

		   entry = entry.next;
	   }
	   return itemTable;
   }

	/**
	 * Returns the last item in the queue that has the specified item id,
	 * or null if the queue has no such item.
	 */
	public Object getLastItem(Object itemID)
	{
		Object lastItem = null;
		SList.Entry entry = queue.getFirstEntry();
		QueueEntry foundEntry = null;
		QueueEntry queueEntry;
		while (entry != null) {
			queueEntry = (QueueEntry)entry.item;
			if (queueEntry.itemID.equals(itemID)) {
				foundEntry = queueEntry;
			}
			entry = entry.next;
		} 
		
		if (foundEntry == null) {
			return null;
		}

		return foundEntry.item;
	}
	
	/**
	 * Returns the last item enqueued with the specified item id and advances
	 * the fetcher to it, so that the entries before it are no longer returned
	 * to this fetcher and can be removed from the queue at clean up.
	 * Returns null if the fetcher is not registered for the item id, has no
	 * new entries, or has already reached the last item.
	 * 
	 * @param fetcherID the unique distributed instance ID obtained at
	 * <code>addQueueFetcher()</code> time.
	 * @param itemID event id
	 */
	public Object getLastItem(Object fetcherID, Object itemID)
	{
	        if((fetcherID == null) || (itemID == null)) return null;
			
		// lastEntryMap holds the most recently enqueued entry per item id, as set by enqueue.
		SList.Entry lastEntry = (SList.Entry)lastEntryMap.get(itemID);
		if (lastEntry == null) {
			return null;
		}
		
 		FetcherIDRef fetcherIDRef = (FetcherIDRef)itemIDMap.get(itemID);
 		if (fetcherIDRef == null) {
 			return null;
 		}
 		
 		HashMap fetcherIDMap = fetcherIDRef.fetcherIDMap;
 		FetcherIDEntry fetcherIDEntry = (FetcherIDEntry)fetcherIDMap.get(fetcherID);
 		if (fetcherIDEntry == null) {
 			return null;
 		}

 		// Return null if this fetcher has no items in its map
 		if (fetcherIDEntry.lastEntry.next == null) {
 			return null;
 		}
 		
 		// Advance the fetcher to the last entry so that the skipped
 		// entries become stale and are removed at clean up.
		if(fetcherIDEntry.lastEntry == lastEntry) {
			return null;
		}
		// nextIndex is set to the position just after lastEntry. If lastEntry is not found after
		// the fetcher's last entry, the fetcher has already read it.
		synchronized(fetcherIDLock) {
			SList.Entry entry = fetcherIDEntry.lastEntry.next;
			int index = fetcherIDEntry.nextIndex;
			while (entry != null && entry != lastEntry) {
				entry = entry.next;
				index++;
			}
			if (entry == null) {
				return null;
			}
			fetcherIDEntry.lastEntry = lastEntry;
			fetcherIDEntry.nextIndex = index + 1;
		}
 		cleanUpQueue();
 		QueueEntry queueEntry = (QueueEntry) lastEntry.item;
		
 		Object item = queueEntry.item;
    	return item;
	}

	/**
	 * Return true if the specified queue fetcher is fetching.
	 */
	public boolean isRegistered(Object fetcherID, Object itemID)
	{
		FetcherIDRef fetcherIDRef = (FetcherIDRef)itemIDMap.get(itemID);
 		if (fetcherIDRef == null) {
 			return false;
 		}

 		HashMap fetcherIDMap = fetcherIDRef.fetcherIDMap;

		if(fetcherIDMap.containsKey(fetcherID)) {
			return true;
		}
    	return false;
	}
	
	/**
	 * Does not advance any fetcher and does not trigger clean-up. It reads from the last entry of
	 * the slowest fetcher (the lowest index) to the end of the queue.
	 */
	public Object[] getAllItems(Object itemID)
	{
		SList.Entry entry;
		Object items[];
		// Get the lowest index
		int cutLineIndex = Integer.MAX_VALUE;
		SList.Entry cutLineEntry = null;
		Object _itemID;
		FetcherIDRef fetcherIDRef;
		Object fetcherIDList[];
		HashMap fetcherIDMap;
		FetcherIDEntry fetcherIDEntry;
		// Walk through each fetcher id list
		FetcherIDRef fetcherIDRefList[] = new FetcherIDRef[itemIDList.length];
		synchronized(fetcherIDLock) {
			for (int i = 0; i < itemIDList.length; i++) {
				_itemID = itemIDList[i];
				fetcherIDRef = (FetcherIDRef)itemIDMap.get(_itemID);
				if (fetcherIDRef == null) {
					continue;
				}
				fetcherIDMap = fetcherIDRef.fetcherIDMap;
				fetcherIDList = fetcherIDRef.fetcherIDList;
				fetcherIDRefList[i] = fetcherIDRef;

				// For each given fetcher id, get the lowest index
				for (int j = 0; j < fetcherIDList.length; j++) {
					fetcherIDEntry = (FetcherIDEntry)fetcherIDMap.get(fetcherIDList[j]);
					if (fetcherIDEntry == null) {
						continue;
					}
					if (cutLineIndex > fetcherIDEntry.nextIndex) {
						cutLineIndex = fetcherIDEntry.nextIndex;
						cutLineEntry = fetcherIDEntry.lastEntry;
					}
				}
			} // end for
		} // end synchronized block
			
		// Also returns null when no fetcher exists: cutLineIndex then stays at Integer.MAX_VALUE
		// and the loop would not run.
		if (cutLineIndex < 1) {
			return null;
		}
		cutLineIndex--;
		ArrayList list = new ArrayList(100);
		
		QueueEntry queueEntry;
		entry = cutLineEntry;
		int queueSize = queue.size();
		for (int i = cutLineIndex; i < queueSize && entry != null; i++) {
			queueEntry = (QueueEntry)entry.item;
			if (queueEntry.itemID.equals(itemID)) {
				list.add(queueEntry.item);
			}
			entry = entry.next;
		}
		if (list.size() == 0) {
			return null;
		}
		items = list.toArray();
    	return items;
	}
		
	/**
	 * Returns this fetcher's matching entries enqueued since its previous fetch and advances the
	 * fetcher past everything it read, including entries of other item ids.
	 */
	public Object[] getAllItems(Object fetcherID, Object itemID)
	{
	    if((fetcherID == null) || (itemID == null)) return null;
 		FetcherIDRef fetcherIDRef = (FetcherIDRef)itemIDMap.get(itemID);
 		if (fetcherIDRef == null) {
 			return null;
 		}
 		
 		HashMap fetcherIDMap = fetcherIDRef.fetcherIDMap;
 		FetcherIDEntry fetcherIDEntry = (FetcherIDEntry)fetcherIDMap.get(fetcherID);
 		if (fetcherIDEntry == null) {
 			return null;
 		}

 		if (fetcherIDEntry.lastEntry == null) {
 			return null;
 		}

 		// Return null if this fetcher has no items in its map
 		if (fetcherIDEntry.lastEntry.next == null) {
 			return null;
 		}

 		ArrayList<Object> list = new ArrayList();
 		QueueEntry queueEntry = null;
 		// Start from the entry after the fetcher's last entry
 		SList.Entry entry = fetcherIDEntry.lastEntry.next;
 		synchronized(fetcherIDLock) {
 		// The size is read once, so entries enqueued during the walk are left for the next call.
 		// lastEntry and nextIndex stay consistent with each other.
 		int queueSize = queue.size();
 		SList.Entry lastEntry = entry;
 		for (int i = fetcherIDEntry.nextIndex; i < queueSize; i++) {
			if (entry == null) {
				// We are done with reading from the queue since
				// the current entry is null, signalling end of queue.
				continue;
			}
			queueEntry = (QueueEntry)entry.item;
			if (queueEntry.itemID.equals(itemID)) {
				list.add(queueEntry.item);
			}
			lastEntry = entry;
			entry = entry.next; // 'entry' is null when the size has been reached.
		}
		
		// Save this last entry for fetcher.
		fetcherIDEntry.lastEntry = lastEntry;
		fetcherIDEntry.nextIndex = queueSize;

 		}
		Object items[];
		if (list.size() == 0) {
			return null;
		}
		int dim[] = new int[1];
		dim[0] = list.size();
		Object typeItem = queueEntry == null ? null : queueEntry.item;
		// No item in the last entry to take the array element type from; use a matched item
		for (int i = list.size() - 1; i >= 0 && typeItem == null; i--) {
			typeItem = list.get(i);
		}
		if (typeItem != null) {
			// The array component type is the runtime class of the item in the last entry visited,
			// which may belong to another item id, or, when that item is null, of the last non-null
			// matched item. All returned items must be instances of that
			// class, matching the identical-data-types rule of this queue, or toArray throws
			// ArrayStoreException.
			items = (Object[])Array.newInstance(typeItem.getClass(), dim);			
			items = list.toArray(items);
		} else {
			items = list.toArray();
		}
		cleanUpQueue();

    	return items;
	}
	
	/**
	 * Same walk and fetcher advance as getAllItems(Object, Object), but returns the untyped list.
	 */
	public ArrayList getAllItemsInArrayList(Object fetcherID, Object itemID)
	{
		if ((fetcherID == null) || (itemID == null))
			return null;

		FetcherIDRef fetcherIDRef = (FetcherIDRef) itemIDMap.get(itemID);
		if (fetcherIDRef == null) {
			return null;
		}

		HashMap fetcherIDMap = fetcherIDRef.fetcherIDMap;
		FetcherIDEntry fetcherIDEntry = (FetcherIDEntry) fetcherIDMap.get(fetcherID);
		if (fetcherIDEntry == null) {
			return null;
		}

		if (fetcherIDEntry.lastEntry.next == null) {
			return null;
		}

        ArrayList list = new ArrayList();
 		QueueEntry queueEntry = null;
 		SList.Entry entry = fetcherIDEntry.lastEntry.next;
 		int queueSize = queue.size();
 		SList.Entry lastEntry = entry;
 		for (int i = fetcherIDEntry.nextIndex; i < queueSize; i++) {
			if (entry == null) {
				// We are done with reading from the queue since
				// the current entry is null, signalling end of queue.
				continue;
			}
			queueEntry = (QueueEntry)entry.item;
			if (queueEntry.itemID.equals(itemID)) {
				list.add(queueEntry.item);
			}
			lastEntry = entry;
			entry = entry.next; // 'entry' is null when the size has been reached.
		}
		
		// Save this last entry for fetcher.
		fetcherIDEntry.lastEntry = lastEntry;
		fetcherIDEntry.nextIndex = queueSize;

		if (list.size() == 0) {
			return null;
		}
		cleanUpQueue();
		return list;

	}

	/**
	 * The entry is appended even when no fetcher is registered for the item id. The listener is
	 * then not called.
	 */
	public void enqueue(Object itemID, Object item)
	{
		synchronized(queue) {
			SList.Entry entry = queue.add(new QueueEntry(itemID, item));
			lastEntryMap.put(itemID, entry);
		}
		FetcherIDRef fetcherIDRef = (FetcherIDRef)itemIDMap.get(itemID);
		if (fetcherIDRef == null) {
 			return;
 		}
 		
		// Update the listener. This is optional and user-defined
		// A particular topic can be associated with one or more
		// queue fetcher ID. These are recorded in fetcherIDList.
 		Object fetcherIDList[] = fetcherIDRef.fetcherIDList;
 		// The listener is called once per fetcher registered for this item id.
 		for (int i = 0; i < fetcherIDList.length; i++) {
 			enqueueListener.enqueued(name, fetcherIDList[i], itemID);
 		}
	}
	
	/**
	 * Removes the head at once, unlike the fetcher-based getters. Returns null on an empty queue.
	 */
	public Object dequeue()
	{
		synchronized(queue) {
			if (queue.size() == 0) {
				return null;
			}
			return ((QueueEntry) queue.removeFirst()).item;
		}
	}
	
	/**
	 * Counts this fetcher's pending matches without moving it.
	 */
	public int size(Object fetcherID, Object itemID)
	{
		int count = 0;
        if((fetcherID == null) || (itemID == null)) return count;

 		FetcherIDRef fetcherIDRef = (FetcherIDRef)itemIDMap.get(itemID);
 		if (fetcherIDRef == null) {
 			return count;
 		}
 		
 		HashMap fetcherIDMap = fetcherIDRef.fetcherIDMap;
 		FetcherIDEntry fetcherIDEntry = (FetcherIDEntry)fetcherIDMap.get(fetcherID);
 		if (fetcherIDEntry == null) {
 			return count;
 		}

 		// Return 0 if this fetcher has no items in its map
 		if (fetcherIDEntry.lastEntry.next == null) {
 			return count;
 		}

 		QueueEntry queueEntry;
 		// Start from the entry after the fetcher's last entry
 		SList.Entry entry = fetcherIDEntry.lastEntry.next;
 		int queueSize = queue.size();
 		SList.Entry lastEntry = entry;
 		for (int i = fetcherIDEntry.nextIndex; i < queueSize; i++) {
			if (entry == null) {
				// We are done with reading from the queue since
				// the current entry is null, signalling end of queue.
				continue;
			}
			queueEntry = (QueueEntry)entry.item;
			if(queueEntry == null) {
				break;
			}
			if (queueEntry.itemID.equals(itemID)) {
				count++;
			}
			lastEntry = entry;
			entry = entry.next; // 'entry' is null when the size has been reached.
		}
 		// A single matching item is reported as 0
		if (count == 1) {
			return 0;
		}

    	return count;
	}

    	public int size(Object itemID) {
		int count = 0;
		if (itemID == null) return count;

		SList.Entry entry;
		QueueEntry queueEntry;
 		// Start from the head of the queue
 		entry = queue.getFirstEntry();
 		int queueSize = queue.size();
 		for (int i = 0; i < queueSize; i++) {
			if (entry == null) {
				// We are done with reading from the queue since
				// the current entry is null, signalling end of queue.
				continue;
			}
			queueEntry = (QueueEntry)entry.item;
			if(queueEntry == null) {
				break;
			}
			if (queueEntry.itemID.equals(itemID)) {
				count++;
			}
			entry = entry.next; // 'entry' is null when the size has been reached.
		}
		// A single matching item is reported as 0
		if (count == 1) {
			return 0;
		}
		return count;

	}
	
	public boolean isEmpty()
	{
		return queue.size() == 0;
	}
	
	/**
	 * Duplicate registrations are ignored.
	 */
	public void addQueueFetcher(Object fetcherID, Object itemID)
	{
        if((fetcherID == null) || (itemID == null)) return;
		FetcherIDRef fetcherIDRef = (FetcherIDRef)itemIDMap.get(itemID);
		if (fetcherIDRef == null) {
			fetcherIDRef = new FetcherIDRef();
			synchronized(itemIDMap) {
				itemIDMap.put(itemID, fetcherIDRef);
			}
			// itemIDList is a snapshot array so the scans can loop over item ids while
			// registrations change.
			itemIDList = itemIDMap.keySet().toArray();
		}
		
 		HashMap fetcherIDMap = fetcherIDRef.fetcherIDMap;

 		// Return if this fetcher is already registered
 		if(fetcherIDMap.containsKey(fetcherID)) {
 			return;
 		}
	
 		// Create the fetcher ID entry
 		synchronized(fetcherIDLock) {
           	// A new fetcher starts at the current tail and size, so it sees only events enqueued
           	// after registration.
           	fetcherIDMap.put(fetcherID, new FetcherIDEntry(fetcherID, itemID, queue.getTailEntry(), queue.size()));
			fetcherIDRef.updateRefList();
		}
	}
	
	public void removeQueueFetcher(Object fetcherID, Object itemID)
	{
        if((fetcherID == null) || (itemID == null)) return;
 		FetcherIDRef fetcherIDRef = (FetcherIDRef)itemIDMap.get(itemID);
 		if (fetcherIDRef == null) {
 			return;
 		}

 		HashMap fetcherIDMap = fetcherIDRef.fetcherIDMap;
		
		// Remove the fetcher ID entry
 		synchronized(fetcherIDLock) {
			fetcherIDMap.remove(fetcherID);

			// If the Id list is empty then remove the fetcher id reference
			if (fetcherIDMap.isEmpty()) {
				itemIDMap.remove(itemID);
				itemIDList = itemIDMap.keySet().toArray();
			} else {
				// Just update itemIDList. No change in itemID unless
				// the fetcherIDList becomes empty.
				fetcherIDRef.updateRefList();
			}
		}
	}

	/**
	 * Removes the fetcher from every item id it is registered for.
	 */
	public void removeQueueFetcher(Object fetcherID)
	{
		Object ids[] = itemIDList;
		for (int i = 0; i < ids.length; i++) {
			removeQueueFetcher(fetcherID, ids[i]);
		}
	}
	
	public void setEnqueueListener(IEnqueueListener listener)
	{
		// Null is ignored and the current listener, initially a ComponentHelperEnqueueListener, is
		// kept.
		if(listener == null) return;
		enqueueListener = listener;
	}
	
	public void dump() {
		SList.Entry entry;
		int count = 0;
		int queueSize = queue.size();
		entry = queue.getFirstEntry();
 		while (count < queueSize) {
 			if (entry == null) {
 				break;
 			}
			QueueEntry queueEntry = (QueueEntry)entry.item;

			if(queueEntry == null)
				break;

			System.out.println(queueEntry.itemID+" - "+queueEntry.item);			
			entry = entry.next;
			count++;
		}
		System.out.println("The total number of items found in the queue: "+queueSize);
	}
	
	public void dump(Object fetcherID, Object itemID) {
 		FetcherIDRef fetcherIDRef = (FetcherIDRef)itemIDMap.get(itemID);
 		if (fetcherIDRef == null) {
 			return;
 		}

 		HashMap fetcherIDMap = fetcherIDRef.fetcherIDMap;
 		FetcherIDEntry fetcherIDEntry = (FetcherIDEntry)fetcherIDMap.get(fetcherID);
 		if (fetcherIDEntry == null) {
 			return;
 		}

 		// Return if this fetcher has no items in its map
 		if (fetcherIDEntry.lastEntry.next == null) {
 			return;
 		}

 		int count = 0;
 		QueueEntry queueEntry;
 		// Start from the entry after the fetcher's last entry
 		SList.Entry entry = fetcherIDEntry.lastEntry.next;
 		int queueSize = queue.size();
 		for (int i = fetcherIDEntry.nextIndex; i < queueSize; i++) {
			if (entry == null) {
				// We are done with reading from the queue since
				// the current entry is null, signalling end of queue.
				continue;
			}
			queueEntry = (QueueEntry)entry.item;
			if(queueEntry == null) {
				break;
			}
			if (queueEntry.itemID.equals(itemID)) {
				System.out.println(queueEntry.itemID+" - "+queueEntry.item);
				count++;
			}
			entry = entry.next; // 'entry' is null when the size has been reached.
		}
		System.out.println("The total number of items found in the queue: "+count);
	}
	
	/**
	 * lastEntry is the last entry this fetcher read. nextIndex is the queue position just after
	 * it, counted from the head and reduced at each clean-up.
	 */
	private static class FetcherIDEntry
	{	
		Object fetcherID;
		Object itemID;
		SList.Entry lastEntry; // last event consumed by fetcher
		int nextIndex;
		
		FetcherIDEntry(Object fetcherIDP, Object itemIDP, SList.Entry lastEntryP, int nextIndexP) 
		{
			fetcherID = fetcherIDP;
			itemID = itemIDP;
			lastEntry = lastEntryP;
			nextIndex = nextIndexP;
		}
	}
	
	private static class QueueEntry
	{
		Object itemID;
		Object item;
		
		QueueEntry(Object itemIDP, Object itemP)
		{
			itemID = itemIDP;
			item = itemP;
		}
	}
	
	/**
	 * Stored in itemIDMap by item id. Holds the fetcher entries registered
	 * for that item id, keyed by fetcher id, and a snapshot array of the
	 * fetcher ids.
	 */
	private static class FetcherIDRef
	{
		HashMap fetcherIDMap;
		/**
		 * Snapshot of fetcherIDMap keys, rebuilt by updateRefList after every change to the map.
		 */
		Object fetcherIDList[];
		
		FetcherIDRef()
		{
			fetcherIDMap = new HashMap(30, (float)0.75);
			fetcherIDList = new Object[0];
		}
		
		void updateRefList()
		{
			fetcherIDList = fetcherIDMap.keySet().toArray();
		}
	}
}
