package com.quarivan.message.pubsub;

import com.quarivan.message.eventq.IMessageReceiver;

/**
 * ISubscriber provides services to subscribe to and receive data from the broker.
 * Once subscribed, the subscriber delivers the received data to the registered
 * ISubscriberListener objects.
 * 
 * <p>
 * One ISubscriber instance can subscribe to multiple broker queues defined as context groups. 
 * Within a context group, an ISubscriber can subscribe to multiple contexts.
 * For instance, say, there are two context groups "Stocks" and "FX". The context groups can contain multiple contexts. The "APPL"
 * and "MSFT" would be defined in the "Stocks" context group and "USDEUR" and "USDJPY" in the "FX" context group.
 * After subscribing to these contexts, the ISubscriber receives data from all the four contexts.
 *
 */
public interface ISubscriber extends IMessageReceiver
{
	/**
	 * Subscribes to the given context.
	 * 
	 * @param contextName
	 *            Context name
	 */
	public void subscribe(String contextName);

	/**
	 * Subscribes to the given context group and context. 
	 * It subscribes only to the context to have the ISubscriberListener.dataReceived()
	 * delivered to the listeners.
	 * To also receive the last published data, use subscribeLast().
	 * 
	 * @param contextGroupName
	 *            Context group name
	 * @param contextName
	 *            Context name
	 */
	public void subscribe(String contextGroupName, String contextName);

	/**
	 * Subscribes to the given context group and context custom attributes. 
	 * It subscribes only to the context to have the ISubscriberListener.dataReceived()
	 * delivered to the listeners.
	 * To also receive the last published data, use subscribeLast().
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
	 * Subscribes to the given context group and context to receive the last data that
	 * had been published as well as the future publish data. Unlike subscribe(),
	 * subscribeLast() returns the last data regardless of when its subscribe()
	 * was invoked. It may return stale data if the publisher has stopped updating the context.
	 * 
	 * @param contextGroupName
	 *            Context group name
	 * @param contextName
	 *            Context name
	 */
	public void subscribeLast(String contextGroupName, String contextName);

	/**
	 * Subscribes to the given context group and context to receive the last data that
	 * had been published as well as the future publish data. Unlike subscribe(),
	 * subscribeLast() returns the last data regardless of when its subscribe()
	 * was invoked. It may return stale data if the publisher has stopped updating the context.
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
	 * Cancels a subscription made to the given context name in the default context group.
	 * 
	 * @param contextName
	 *            Context name
	 */
	public void cancel(String contextName);

	/**
	 * Cancels a subscription made to the given context name in the specified context group.
	 * 
	 * @param contextGroupName
	 *            Context group name
	 * @param contextName
	 *            Context name
	 */
	public void cancel(String contextGroupName, String contextName);

	/**
	 * Cancels a subscription made to the given context name in the specified context group.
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
	 * Adds the specified subscriber listener.
	 */
	public void addSubscriberListener(ISubscriberListener subscriberListener);
	
	/**
	 * Removes the specified subscriber listener.
	 */
	public void removeSubscriberListener(ISubscriberListener subscriberListener);	
	
	/**
	 * Shuts down the subscriber. It unsubscribes the MDB if already subscribed.
	 */
	public void shutdown();
}
