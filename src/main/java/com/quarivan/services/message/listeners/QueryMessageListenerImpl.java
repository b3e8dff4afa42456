package com.quarivan.services.message.listeners;

import com.quarivan.message.MRL;
import com.quarivan.message.eventq.ISmartEventQueue;
import com.quarivan.message.query.IReplyMessageListener;
import com.quarivan.services.message.AdapterQueryResult;
import com.quarivan.services.message.IMessageAdapter;
import com.quarivan.services.message.IMessageListener;

import java.util.HashMap;

/**
 * <code>QueryMessageListenerImpl</code> represents a query message listener. 
 * It passes converted reply messages to the reply listener.
 */
public class QueryMessageListenerImpl implements IMessageListener
{
	private IMessageAdapter adapter;
	private IReplyMessageListener replyListener;
	/**
	 * Keyed by reply transport topic. A later MRL with the same reply topic replaces the earlier
	 * one.
	 */
	private HashMap topicMap = new HashMap(50, 0.75f);
	
	public QueryMessageListenerImpl(IMessageAdapter adapter, IReplyMessageListener replyListener)
	{
		this.adapter = adapter;
		this.replyListener = replyListener;
	}

	/* (non-Javadoc)
	 * @see com.quarivan.services.message.IMessageListener#addMRL(com.quarivan.message.MRL, com.quarivan.message.eventq.ISmartEventQueue)
	 */
	public void addMRL(MRL mrl, ISmartEventQueue eventQueue)
	{
		// The event queue is not kept, because converted replies go to replyListener instead.
		topicMap.put(mrl.getReplyTransportTopic(), mrl);
	}

	/* (non-Javadoc)
	 * @see com.quarivan.services.message.IMessageListener#removeMRL(com.quarivan.message.MRL)
	 */
	public void removeMRL(MRL mrl)
	{
		topicMap.remove(mrl.getReplyTransportTopic());
	}

	/* (non-Javadoc)
	 * @see com.quarivan.services.message.IMessageListener#messageReceived(java.lang.String, java.lang.String, java.lang.Object)
	 */
	public void messageReceived(String transportTopic, String replyTransportTopic, Object message)
	{
		// The map is keyed by reply topic, so the lookup uses replyTransportTopic rather than
		// transportTopic.
		MRL mrl = (MRL) topicMap.get(replyTransportTopic);
		if (mrl == null) {
			// No MRL registered for this reply topic. Drop the message.
			return;
		}
		// Passing true makes the adapter take the conversion type from the reply context of the
		// schema partition.
		Object m = adapter.convertMessage(mrl, message, null, true);
		// The reply listener receives the reply wrapped in an AdapterQueryResult. A reply received
		// here is not answered, so its reply() does nothing.
		AdapterQueryResult result = new AdapterQueryResult(mrl) {
			public void reply(Object response, String messageID) {
			}
		};
		result.setResult(m);
		replyListener.replyReceived(mrl, result);
	}
}
