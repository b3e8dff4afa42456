/*
 * Reads cached messages from smart event queues and notifies listeners registered per context
 * group and context. The constructor looks up the event queue manager by name, and each context
 * group name selects one queue from it. Listeners sit in a map from group name to a map from
 * context name to a listener array. fireUpdates reads that structure to push a context's latest
 * message to each of its listeners.
 */
package com.quarivan.services.impl;

import com.quarivan.message.MRL;
import com.quarivan.message.eventq.ISmartEventQueue;
import com.quarivan.message.eventq.SmartEventQueueManager;
import com.quarivan.message.pubsub.ISubscriberListener;
import com.quarivan.services.IMessageCache;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;

import java.lang.reflect.Array;
import java.util.HashMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * MessageCacheImpl caches messages into EventQ specified by the presentation
 * context group. It dispatches messages to listerners at specified presentation
 * contexts.
 *
 */
public class MessageCacheImpl implements IMessageCache
{
	SmartEventQueueManager queueManager;
	/**
	 * Group name to a HashMap of context name to an ISubscriberListener array; the arrays are
	 * replaced on every change and never edited in place.
	 */
	private HashMap contextGroupMap = new HashMap(20, 0.8f);

	public MessageCacheImpl()
	{
		try {
			InitialContext initial = NamingService.getInitialContext();
			queueManager = (SmartEventQueueManager) initial.lookup(IServiceNames.SVC_EVENT_QUEUE_MANAGER);
		} catch (NamingException ex) {
			ex.printStackTrace();
		}
	}

	public Object getLastMessage(String contextGroupName, String contextName)
	{
		ISmartEventQueue queue = queueManager.getSmartEventQueue(contextGroupName);
		if (queue == null)
			return null;
		return queue.getLastItem(contextName);
	}
	
	public Object getLastMessage(String contextGroupName, MRL mrl)
	{
		if (mrl == null) {
			return null;
		}
		// A null MRL yields null; otherwise only its context name is used for the lookup.
		return getLastMessage(contextGroupName, mrl.getContext());
	}

	public Object getAllMessages(String contextGroupName, String contextName)
	{
		ISmartEventQueue queue = queueManager.getSmartEventQueue(contextGroupName);
		if (queue == null)
			return null;
		return queue.getAllItems(contextName);
	}

	public Object getMessages(String contextGroupName, String contextName, int maxNumMessages)
	{
		ISmartEventQueue queue = queueManager.getSmartEventQueue(contextGroupName);
		if (queue == null)
			return null;
		Object items = queue.getAllItems(contextName);
		// Null, a result that is not an array, and a negative limit all return the queue's items
		// unchanged.
		if (items == null || !items.getClass().isArray() || maxNumMessages < 0)
			return items;
		int length = Array.getLength(items);
		if (length <= maxNumMessages)
			return items;
		// Keeps the last entries: with 5 items and a limit of 2, indexes 3 and 4 are copied into a
		// new array of the same component type. A limit of 0 gives an empty array.
		Object result = Array.newInstance(items.getClass().getComponentType(), maxNumMessages);
		System.arraycopy(items, length - maxNumMessages, result, 0, maxNumMessages);
		return result;
	}

	public void addUpdateListener(String contextGroupName, String contextName, ISubscriberListener listener)
	{
		if (listener == null)
			return;
		HashMap contextMap = (HashMap) contextGroupMap.get(contextGroupName);
		if (contextMap == null) {
			contextMap = new HashMap(10, 0.8f);
			contextGroupMap.put(contextGroupName, contextMap);
		}
		// Each add builds a new array one element longer, so a listener added twice is stored
		// twice and notified twice.
		ISubscriberListener[] updateListeners = (ISubscriberListener[]) contextMap.get(contextName);
		if (updateListeners == null) {
			updateListeners = new ISubscriberListener[1];
			updateListeners[0] = listener;
			contextMap.put(contextName, updateListeners);
		} else {
			ISubscriberListener[] oldListeners = updateListeners;
			updateListeners = new ISubscriberListener[oldListeners.length + 1];
			System.arraycopy(oldListeners, 0, updateListeners, 0, oldListeners.length);
			updateListeners[updateListeners.length - 1] = listener;
			contextMap.put(contextName, updateListeners);
		}
	}

	public void removeUpdateListener(String contextGroupName, String contextName, ISubscriberListener listener)
	{
		if (listener == null)
			return;
		HashMap contextMap = (HashMap) contextGroupMap.get(contextGroupName);
		if (contextMap == null)
			return;
		ISubscriberListener[] updateListeners = (ISubscriberListener[]) contextMap.get(contextName);
		if (updateListeners == null)
			return;

		int index = -1;
		// Matches by identity and removes only the first occurrence.
		for (int i = 0; i < updateListeners.length; i++) {
			if (updateListeners[i] == listener) {
				index = i;
				break;
			}
		}

		if (index != -1) {
			// Removing the last listener drops the context entry, and also drops the group entry
			// once that group has no contexts left.
			if (updateListeners.length == 1) {
				contextMap.remove(contextName);
				if (contextMap.size() == 0)
					contextGroupMap.remove(contextGroupName);
			} else {
				ISubscriberListener[] newUpdateListeners = new ISubscriberListener[updateListeners.length - 1];
				for (int i = 0; i < index; i++) {
					newUpdateListeners[i] = updateListeners[i];
				}
				for (int i = index + 1; i < updateListeners.length; i++) {
					newUpdateListeners[i - 1] = updateListeners[i];
				}
				contextMap.put(contextName, newUpdateListeners);
			}
		}

	}

	public void fireUpdates(String contextGroupName, String contextName)
	{
		HashMap contextMap = (HashMap) contextGroupMap.get(contextGroupName);
		if (contextMap == null)
			return;
		ISubscriberListener[] updateListeners = (ISubscriberListener[]) contextMap.get(contextName);
		if (updateListeners == null)
			return;

		// Nothing is fired when the group has no queue or the queue holds no last message for the
		// context.
		Object dataObject = getLastMessage(contextGroupName, contextName);
		if (dataObject == null) {
			return;
		}
		int arrayDimension[] = new int[] { 1 };
		// The one-element array uses the message's own class as its component type, so for a
		// String message listeners receive a String[] holding it. The same array goes to every
		// listener.
		Object[] messages = (Object[]) Array.newInstance(dataObject.getClass(), arrayDimension);
		messages[0] = dataObject;

		// The local array is a snapshot, so a listener that removes itself in dataReceived does
		// not shorten this loop.
		for (int i = 0; i < updateListeners.length; i++) {
			updateListeners[i].dataReceived(contextGroupName, contextName, messages);
		}
	}

}
