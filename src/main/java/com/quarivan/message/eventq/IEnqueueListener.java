/*
 * Callback for enqueue events, passing the queue name, fetcher and item ID.
 */
package com.quarivan.message.eventq;

public interface IEnqueueListener
{
	void enqueued(String queueName, Object queueFetcherID, Object itemID);
}
