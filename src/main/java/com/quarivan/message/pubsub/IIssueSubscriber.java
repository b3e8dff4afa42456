package com.quarivan.message.pubsub;

import com.quarivan.javax.ejb.EJBObject;
import com.quarivan.message.eventq.IMessageReceiver;

/**
 * IIssueSubscriber is the EJB remote interface for subscribing to and
 * receiving data from issue based queues (aka, data cache). Once subscribed,
 * the subscriber delivers the received data to the registered
 * IIssueSubscriberListener objects.
 * <p>
 * One IIssueSubscriber instance can subscribe to multiple broker queues defined
 * as context groups. Within a context group, an IIssueSubscriber can subscribe
 * to multiple contexts. For instance, say, there are two context groups
 * "Stocks" and "FX". The context groups can contain multiple contexts. The
 * "APPL" and "MSFT" would be defined in the "Stocks" context group and "USDEUR"
 * and "USDJPY" in the "FX" context group. After subscribing to these contexts,
 * the subscriber receives data from all the four contexts.
 */
public interface IIssueSubscriber extends IMessageReceiver, EJBObject
{
	/**
	 * Subscribes to the given context group and context. It subscribes only to
	 * the context to have the ISubscriberListener.dataReceived() delivered to
	 * the listeners. To also receive the last published data, use
	 * subscribeLast().
	 * 
	 * @param contextGroupName
	 *            Context group name
	 * @param contextName
	 *            Context name
	 */
	public void subscribe(String contextGroupName, String contextName);

	/**
	 * Subscribes to the given context group and context custom attributes. It
	 * subscribes only to the context to have the
	 * ISubscriberListener.dataReceived() delivered to the listeners. To also
	 * receive the last published data, use subscribeLast().
	 * 
	 * @param contextGroupName
	 *            Context group name
	 * @param contextName
	 *            Context name
	 * @param attrList
	 *            Custom attribute list (comma separated)
	 */
	public void subscribe(String contextGroupName, String contextName, String attrList);

	/**
	 * Subscribes to the given context group and context to receive the last
	 * data that had been published as well as the future publish data. Unlike
	 * subscribe(), subscribeLast() returns the last data regardless of when its
	 * subscribe() was invoked. It may return stale data if the publisher has
	 * stopped updating the context.
	 * 
	 * @param contextGroupName
	 *            Context group name
	 * @param contextName
	 *            Context name
	 */
	public void subscribeLast(String contextGroupName, String contextName);

	/**
	 * Subscribes to the given context group and context to receive the last
	 * data that had been published as well as the future publish data. Unlike
	 * subscribe(), subscribeLast() returns the last data regardless of when its
	 * subscribe() was invoked. It may return stale data if the publisher has
	 * stopped updating the context.
	 * 
	 * @param contextGroupName
	 *            Context group name
	 * @param contextName
	 *            Context name
	 * @param attrList
	 *            Custom attribute list (comma separated)
	 */
	public void subscribeLast(String contextGroupName, String contextName, String attrList);

	/**
	 * Cancels a subscription.
	 * 
	 * @param contextGroupName
	 *            Context group name
	 * @param contextName
	 *            Context name
	 */
	public void cancel(String contextGroupName, String contextName);

	/**
	 * Cancels a subscription.
	 * 
	 * @param contextGroupName
	 *            Context group name
	 * @param contextName
	 *            Context name
	 * @param attrList
	 *            Custom attribute list (comma separated)
	 */
	public void cancel(String contextGroupName, String contextName, String attrList);
	
	/**
	 * Adds the specified issue subscriber listener.
	 */
	public void addIssueSubscriberListener(IIssueSubscriberListener subscriberListener);
	
	/**
	 * Removes the specified issue subscriber listener.
	 */
	public void removeIssueSubscriberListener(IIssueSubscriberListener subscriberListener);	
	
	/**
	 * Shuts down the subscriber. It unsubscribes the MDB if already subscribed.
	 */
	public void shutdown();
}
