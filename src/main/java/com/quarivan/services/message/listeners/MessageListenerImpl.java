package com.quarivan.services.message.listeners;

import com.quarivan.message.IRule;
import com.quarivan.message.MRL;
import com.quarivan.message.eventq.ISmartEventQueue;
import com.quarivan.services.message.IMessageAdapter;
import com.quarivan.services.message.IMessageListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <code>MessageListenerImpl</code> represents a message listener and its
 * corresponding event queue. It receives the incoming message from the transport
 * layer, converts the message using the registered message adapter and puts the
 * converted message into the event queue for processing.
 */
public class MessageListenerImpl implements IMessageListener
{
	private boolean debug = false;
	protected IMessageAdapter adapter;
	
	/**
	 * Maps a transport topic to its QueuePair. There is one pair per topic however many MRLs share
	 * it.
	 */
	protected HashMap topicMap = new HashMap(50, 0.75f);
	
	/**
	 * These counters are static, so all listener instances feed one shared sample and one rate
	 * value.
	 */
	protected static boolean sampleMessageRate = true;
	protected static int messageCount = 0;
	protected static long messageRateSampleInterval = 2*1000; // sample interval in milliseconds
	protected static long messageRateSampleStartTime = System.currentTimeMillis();
	protected static float messageRate;
	private static ArrayList messageRateListenerList = new ArrayList(3);
	/**
	 * Snapshot of messageRateListenerList, replaced whole on every add or remove so
	 * messageReceived can iterate without touching the list.
	 */
	protected static IMessageRateListener[] messageRateListeners = new IMessageRateListener[0];
	
	/**
	 * QueuePair is a container class that holds the MRL and the associated event queue.
	 */
	protected class QueuePair
	{
		MRL mrl;
		ISmartEventQueue queue;
		/**
		 * Number of addMRL calls for this topic not yet matched by removeMRL.
		 */
		int count = 1;
		
		QueuePair(MRL mrl, ISmartEventQueue queue)
		{
			this.mrl = mrl;
			this.queue = queue;
		}
	}
	
	/**
	 * Constructs a <code>MessageListenerImpl</code> object with the specified transport adapter.
	 */
	public MessageListenerImpl(IMessageAdapter adapter)
	{
		setAdapter(adapter);
	}
	
	/**
	 * Sets the message adapter.
	 * @param adapter
	 */
	public void setAdapter(IMessageAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	/* (non-Javadoc)
	 * @see com.quarivan.services.message.IMessageListener#addMRL(com.quarivan.message.MRL, com.quarivan.message.eventq.ISmartEventQueue)
	 */
	public void addMRL(MRL mrl, ISmartEventQueue eventQueue) 
	{
		String transportTopic = mrl.getTransportTopic();
		// A later MRL on the same topic only raises the count. The MRL and queue of the first
		// registration are kept and the new ones are ignored.
		QueuePair pair = (QueuePair)topicMap.get(transportTopic);
		if (pair == null) {
			pair = new QueuePair(mrl, eventQueue);
			topicMap.put(transportTopic, pair);
		} else {
			pair.count++;
		}
		if (debug) {
			System.out.println("MessageListenerImpl.addMRL(): transportTopic = " + transportTopic + 
				", count = " + pair.count);
		}
	}

	/* (non-Javadoc)
	 * @see com.quarivan.services.message.IMessageListener#removeMRL(com.quarivan.message.MRL)
	 */
	public void removeMRL(MRL mrl)
	{
		String transportTopic = mrl.getTransportTopic();
		QueuePair pair = (QueuePair) topicMap.get(transportTopic);
		if (pair == null) {
			if (debug) {
				System.out.println("MessageListenerImpl.removeMRL(): transportTopic = " + transportTopic + 
					" not found!");
			}
			return;
		}
		// The pair is dropped once every registration has been removed. Removing a topic that is
		// not registered returns early.
		pair.count--;
		if (pair.count <= 0) {
			topicMap.remove(transportTopic);
			if (debug) {
				System.out.println("MessageListenerImpl.removeMRL(): MRL removed.");
			}
		} else {
			if (debug) {
				System.out.println("MessageListenerImpl.removeMRL(): transportTopic = " + transportTopic + 
					", count = " + pair.count);
			}
		}
	}

	/**
	 * Processes the messageReceived event. It converts the message using the adapter,
	 * applies the MRL's pre-rule and enqueues the converted message.
	 * @param transportTopic The transport topic the message was received on.
	 * @param replyTransportTopic The reply topic of the message.
	 * @param message The message object received by the transport layer.
	 */
	public void messageReceived(String transportTopic, String replyTransportTopic, Object message)
	{
		QueuePair pair = (QueuePair) topicMap.get(transportTopic);
		if (pair == null) {
			return; // topic not registered
		}
		// No target object is passed, so the adapter must return a new message. The pre-rule sees
		// the converted object before it is queued.
		Object m = adapter.convertMessage(pair.mrl, message, null, false);
		String context = pair.mrl.getContext();
		IRule preRule = pair.mrl.getPreRule();
		if (preRule != null) {
			preRule.applyRule(context, m);
		}
		pair.queue.enqueue(context, m);
		
		if (sampleMessageRate) {
			messageCount++;
			long interval = System.currentTimeMillis() - messageRateSampleStartTime;
			// The rate is computed only after at least messageRateSampleInterval has passed. For
			// example, 30 messages over 2000 ms give 15.
			if (interval >= messageRateSampleInterval) {
				messageRate = messageCount*1000f/interval;
				messageCount = 0;
				messageRateSampleStartTime = System.currentTimeMillis();
				// Read the array reference once; an add or remove during the loop swaps in a new
				// array and leaves this one untouched.
				IMessageRateListener listeners[] = messageRateListeners;
				for (int i = 0; i < listeners.length; i++) {
					listeners[i].messageRateReceived(messageRate);
				}
			}
		}
	}
	
	public static float getMessageRate()
	{
		return messageRate;
	}
	
	/**
	 * Duplicates are not checked, so a listener added twice is notified twice until it is removed
	 * twice.
	 */
	public static void addMessageRateListener(IMessageRateListener listener)
	{
		messageRateListenerList.add(listener);
		messageRateListeners = (IMessageRateListener[]) messageRateListenerList.toArray(new IMessageRateListener[0]);
	}
	
	public static void removeMessageRateListener(IMessageRateListener listener)
	{
		messageRateListenerList.remove(listener);
		messageRateListeners = (IMessageRateListener[]) messageRateListenerList.toArray(new IMessageRateListener[0]);
	}
}
