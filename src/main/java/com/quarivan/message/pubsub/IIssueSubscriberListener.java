package com.quarivan.message.pubsub;

/**
 * IIssueSubscriberListener is a callback interface for the subscription.
 * 
 */
public interface IIssueSubscriberListener extends ISubscriberListener
{

	/**
	 * Called when the specified context data have been published. The
	 * dispatch thread that calls this method may be shared among the contexts
	 * that were published. If your dataReceived() method modifies the data
	 * values, then make sure to clone the data. dataReceived() implementation
	 * should not perform any tasks that may result in long delay.
	 * 
	 * @param contextGroupName
	 *            Context group name
	 * @param messageID
	 *            Message (context) ID that uniquely identifies the context
	 *            being received
	 * @param data
	 *            List of data objects
	 */
	@Override
	public void dataReceived(String contextGroupName, Object messageID, Object[] data);

}
