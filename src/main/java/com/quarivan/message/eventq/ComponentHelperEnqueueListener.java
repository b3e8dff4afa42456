/*
 * Turns enqueue events into conditional wake-ups by casting each event's fetcher ID to the
 * ComponentHelper that registered it.
 */
package com.quarivan.message.eventq;

public class ComponentHelperEnqueueListener implements IEnqueueListener
{
	
	public ComponentHelperEnqueueListener()
	{
	}

	/* (non-Javadoc)
	 * @see com.quarivan.message.eventq.IEnqueueListener#enqueued(java.lang.String, java.lang.Object, java.lang.Object)
	 */
	public void enqueued(String queueName, Object fetcherID, Object itemID)
	{
		((ComponentHelper) fetcherID).notifyFetchSingle(queueName, itemID);
	}
}
