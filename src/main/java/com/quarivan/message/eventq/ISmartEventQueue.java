/*
 * Contract for a named event queue. Fetchers register per item ID and then read the last item or
 * all items, optionally by item ID. They can also query sizes and dumps, and attach an enqueue
 * listener.
 */
package com.quarivan.message.eventq;

public interface ISmartEventQueue
{
	Object getLastItem(Object fetcher);
	Object getLastItem(Object fetcher, Object itemID);
	Object[] getAllItems(Object fetcher);
	Object[] getAllItems(Object fetcher, Object itemID);
	boolean isEmpty();
	void enqueue(Object message, Object itemID);
	void addQueueFetcher(Object fetcher, Object itemID);
	void removeQueueFetcher(Object fetcher);
	void removeQueueFetcher(Object fetcher, Object itemID);
	String getQueueName();
	void setEnqueueListener(IEnqueueListener enqueueListener);
	int size(Object fetcher, Object itemID);
	int size(Object fetcher);
	void dump(Object fetcher, Object itemID);
	void dump();
}
