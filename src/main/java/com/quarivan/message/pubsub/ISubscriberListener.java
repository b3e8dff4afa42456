package com.quarivan.message.pubsub;

/**
 * ISubscriberListener is a callback interface for the subscription.
 * 
 */
public interface ISubscriberListener
{
	/**
	 * Called when the specified context queue has new messages.
	 * The dispatch thread that calls this method may be shared among the contexts that
	 * were published. If your dataReceived() method modifies the data values, then
	 * make sure to clone the data. dataReceived() implementation should not
	 * perform any tasks that may result in long delay.
	 *
	 * @param queueName Queue name that uniquely identifies the queue being received
	 * @param messageID Message (context) ID that uniquely identifies the context being received
	 * @param messages List of messages  
	 */
	public void dataReceived(String queueName, Object messageID, Object[] messages);
}
