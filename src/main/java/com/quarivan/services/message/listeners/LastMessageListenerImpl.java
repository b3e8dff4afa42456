package com.quarivan.services.message.listeners;

import com.quarivan.message.IRule;
import com.quarivan.services.IMessageCache;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;
import com.quarivan.services.message.IMessageAdapter;

import javax.naming.InitialContext;

/**
 * <code>LastMessageListenerImpl</code> represents a message listener that uses
 * the last message in the queue as the conversion object for the next
 * incoming message.
 */
public class LastMessageListenerImpl extends MessageListenerImpl
{
	/**
	 * Looked up once in the constructor and left null if the naming lookup throws, because that
	 * exception is discarded.
	 */
	private IMessageCache messageCache;
	
	/**
	 * Constructs a <code>LastMessageListenerImpl</code> object.
	 */
	public LastMessageListenerImpl()
	{
		this(null);
	}
	
	/**
	 * Constructs a <code>LastMessageListenerImpl</code> object with the specified transport adapter.
	 */
	public LastMessageListenerImpl(IMessageAdapter adapter)
	{
		super(adapter);
		try {
			InitialContext ic = NamingService.getInitialContext();
			messageCache = (IMessageCache) ic.lookup(IServiceNames.SVC_MESSAGE_CACHE);			
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Processes the messageReceived event. It converts the message into the last
	 * queued item, enqueues it if it is a new object and fires the cache updates.
	 * @param transportTopic The transport topic the message was received on.
	 * @param replyTopic The reply topic of the message.
	 * @param message The message object received by the transport layer.
	 */
	public void messageReceived(String transportTopic, String replyTopic, Object message)
	{
		QueuePair pair = (QueuePair) topicMap.get(transportTopic);
		if (pair == null) {
			return; // topic not registered
		}
		
		String context = pair.mrl.getContext();
		// The last item queued for this context is handed to the adapter as the object to convert
		// into.
		Object convertObj = pair.queue.getLastItem(context);
		Object m = adapter.convertMessage(pair.mrl, message, convertObj, false);
		IRule preRule = pair.mrl.getPreRule();
		if (preRule != null) {
			preRule.applyRule(context, m);
		}
		
		// Enqueue only when the adapter returned a different object. If it filled the last item in
		// place, that item is already queued and only the cache update below is needed.
		if (convertObj != m) {
			pair.queue.enqueue(context, m);
		}
		
		// Fire updates for the queue's context.
		if (messageCache != null) {
			messageCache.fireUpdates(pair.queue.getQueueName(), context);
		}

		// Message Rate
		if (sampleMessageRate) {
			messageCount++;
			long interval = System.currentTimeMillis() - messageRateSampleStartTime;
			if (interval >= messageRateSampleInterval) {
				// For example, 500 messages over 2500 ms give 500*1000/2500 = 200. The division is
				// done in float, so the fraction is kept.
				messageRate = messageCount*1000f/interval;
				messageCount = 0;
				messageRateSampleStartTime = System.currentTimeMillis();
				IMessageRateListener listeners[] = messageRateListeners;
				for (int i = 0; i < listeners.length; i++) {
					listeners[i].messageRateReceived(messageRate);
				}
			}
		}		
	}
}
