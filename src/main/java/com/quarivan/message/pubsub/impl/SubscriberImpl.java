package com.quarivan.message.pubsub.impl;

import com.quarivan.commandspace.CommandDescriptor;
import com.quarivan.commandspace.CommandPost;
import com.quarivan.commandspace.ICommandProvider;
import com.quarivan.commandspace.ReturnDataObject;
import com.quarivan.javax.ejb.EJBHome;
import com.quarivan.javax.ejb.IHomeHelper;
import com.quarivan.javax.ejb.RemoveException;
import com.quarivan.message.MRL;
import com.quarivan.message.MalformedMRLException;
import com.quarivan.message.eventq.ComponentHelper;
import com.quarivan.message.pubsub.ISubscriber;
import com.quarivan.message.pubsub.ISubscriberListener;
import com.quarivan.services.IMessageManager;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * SubscriberImpl provides the ISubscriber implementation class.
 */
public class SubscriberImpl implements ISubscriber, IHomeHelper, ActionListener, ICommandProvider {
	/**
	 * This is the single command this provider exposes through getCommandDescriptors(). It is
	 * implemented by shutdown(String, String, Object).
	 */
	private static CommandDescriptor[] commandDescriptors = new CommandDescriptor[] { new CommandDescriptor(
			"shutdown", "Shuts down the Subscriber by cancelling all "
					+ "subscriptions. The data object is not used.") };

	private ComponentHelper helper;
	private ISubscriberListener[] listeners = new ISubscriberListener[0];
	private EJBHome ejbHome;
	private IMessageManager messageManager;
	/**
	 * hashCode() runs during field initialisation, so each instance gets its own default group,
	 * such as "Subscriber.12345".
	 */
	private String defaultMessageGroupID = "Subscriber." + hashCode();
	private SubscriberTimer timer;
	private ArrayList delayedList = new ArrayList(10);
	private CommandPost commandPost = new CommandPost();
	
	public static boolean debug_processMessages = true;

	public SubscriberImpl() {
		// Enable internal topics
		commandPost.setInternTopicEnabled(true);
		
		// Register ICommandProvider which is this object
		commandPost.addCommandProvider(this);
		// The helper is started before the message manager lookup. A failed lookup is printed,
		// the helper is stopped and the failure is thrown.
		helper = new ComponentHelper(null, "Hello", this);
		helper.start();
		try {
			InitialContext initial = NamingService.getInitialContext();
			messageManager = (IMessageManager) initial
					.lookup(IServiceNames.SVC_MESSAGE_MANAGER);
		} catch (NamingException ex) {
			ex.printStackTrace();
			helper.terminate();
			throw new RuntimeException(ex);
		}
		
		// Set default performance weight to 0.05
		timer = new SubscriberTimer();
		// The timer must exist before this call because setPerformanceWeight calls timer.setDelay.
		// A weight of 0.05 gives 0.05 * 1000 = 50 ms.
		setPerformanceWeight(0.05 /* performance weight */);
		timer.start();
	}

	/**
	 * Subscribes the specified business objects associated with the default
	 * message group ("Subscriber." followed by this object's hash code). This
	 * invokes subscribe(String, String) with the default message group ID as
	 * the context.
	 * 
	 * @param messageID
	 *            One or more message IDs separated by delimiter ",". e.g., IBM,
	 *            SUNW, APPL
	 */
	public void subscribe(String messageID) {
		subscribe(defaultMessageGroupID, messageID);
	}

	/**
	 * Subscribes the specified business objects.
	 * 
	 * @param context
	 *            Message group ID
	 * @param objType
	 *            One or more message IDs separated by delimiter ",". e.g., IBM,
	 *            SUNW, APPL
	 */
	public void subscribe(String context, String objType) {
		subscribe(context, objType, null /* sourceID */,
				1 /* fetchType */);
	}

	public void subscribeLast(String context, String objType) {
		subscribe(context, objType, null /* sourceID */,
				0 /* fetchType */);
	}
	
	/**
	 * A null context or objType makes this a no-op. fetchType is 1 for subscribe and 0 for
	 * subscribeLast. The item ID is registered with the helper before the manager subscription,
	 * and the fetch is requested last.
	 */
	private void subscribe(String context, String objType, String sourceID, int fetchType) {
		if (context == null || objType == null) {
			return;
		}
		
		helper.addItemID(context, objType, fetchType);
		addBizBean(context, objType, sourceID);
		helper.notifyFetch(context, objType);
	}

	public void subscribeLast(String context, String objType, String sourceID) {
		subscribe(context, objType, sourceID, 0 /* fetchType */);
	}
	
	/**
	 * Converts to MRL format and subscribes.
	 * @param context Message group ID
	 * @param objType Message type
	 * @param sourceID Source ID
	 */
	public void subscribe(String context, String objType, String sourceID) {
		subscribe(context, objType, sourceID, 1 /* fetchType */);
	}
	
	/**
	 * Cancels the specified business objects associated with the default
	 * message group. This invokes cancel(String, String) with the default
	 * message group ID as the context.
	 * 
	 * @param messageID
	 *            Message ID
	 * @see #cancel(String, String, String)
	 */
	public void cancel(String messageID) {
		cancel(defaultMessageGroupID, messageID);
	}

	/**
	 * Cancels the specified business objects.
	 * 
	 * @param context
	 *            Message group ID
	 * @param objType
	 *            Message ID
	 */
	public void cancel(String context, String objType) {
		cancel(context, objType, null /* sourceID */);
	}

	/**
	 * Cancels the mapped business objects. If either context or objType is
	 * null no-op is performed.
	 * 
	 * @param context
	 *            Message group ID
	 * @param objType
	 *            Business object type to cancel
	 * @param sourceID
	 *            Source ID to cancel
	 */
	public void cancel(String context, String objType, String sourceID) {
		if (context == null || objType == null) {
			return;
		}
		
		try {
			// The MRL is built from objType, and context is passed as the group. The helper item
			// ID is removed even when building the MRL fails.
			MRL mrl = messageManager.createMRL(objType, "subscribe", sourceID);
			messageManager.unsubscribe(helper, context, mrl);
		} catch (MalformedMRLException ex) {
				ex.printStackTrace();
		}
		
		helper.removeItemID(context, objType);
	}

	/**
	 * Passes the messages to the listeners when debug_processMessages is set,
	 * then queues the queue name and message type to be fetched by the timer.
	 * 
	 * @param helper
	 *        ComponentHelper
	 * @param queueName
	 *        Queue name
	 * @param messageType
	 *        Message type
	 * @param messages
	 *        Messages received
	 */
	public void processMessages(ComponentHelper helper, String queueName, Object messageType, Object[] messages) {
		if (debug_processMessages) {
			// This takes a local snapshot. Add and remove replace the array instead of changing
			// it, so the loop always sees one consistent list.
			ISubscriberListener[] listeners = this.listeners;
			Object bizObjs[] = messages;
			for (int i = 0; i < listeners.length; i++) {
				listeners[i].dataReceived(queueName, messageType, bizObjs);
			}
		}
		// Each call queues the queue name and type, then wakes the timer. The timer hands them to
		// the helper in one batch after the delay.
		synchronized (delayedList) {
			delayedList.add(new DelayedIDs(queueName, messageType));
		}
		timer.restart();
	}

	/**
	 * Does nothing.
	 */
	public void cachedBusinessObjectReceived(String queueName, Object objType, Object bizObj) {
	}

	/**
	 * The implementation of ISubscriber.shutdown().
	 * 
	 * @see ISubscriber#shutdown()
	 */
	public void shutdown() {
		helper.terminate();
		messageManager.unsubscribe(helper);
		timer.terminate();
	}

	/**
	 * Implements the "shutdown" command. It invokes shutdown() and returns null.
	 */
	public ReturnDataObject shutdown(String topic, String sourceInternTopic, Object dataObject) {
		shutdown();
		return null;
	}
	
	/**
	 * Implements ICommandProvider.getCommandDescriptors() and returns an array
	 * of command descriptors.
	 */
	public CommandDescriptor[] getCommandDescriptors() {
		return commandDescriptors;
	}
	
	/**
	 * Subscribes the specified business objects with the message manager
	 * 
	 * @param messageGroupID
	 *            Message group ID
	 * @param objType
	 *            Business object type to subscribe
	 * @param sourceID
	 *            Source ID
	 */
	private synchronized void addBizBean(String messageGroupID,
			String objType, String sourceID) {
		if (messageGroupID == null || objType == null) {
			return;
		}

		try {
			MRL mrl = messageManager.createMRL(objType, "subscribe", sourceID);
			messageManager.subscribe(helper, messageGroupID, mrl);
		} catch (MalformedMRLException ex) {
			ex.printStackTrace();
			helper.removeItemID(messageGroupID, objType);
			throw new IllegalArgumentException("Malformed MRL for " + objType + ": " + ex.getMessage());
		}
	}

	/**
	 * Adds the business object listener
	 * 
	 * @param listener
	 *            Business object listener to add
	 */
	public synchronized void addSubscriberListener(ISubscriberListener listener) {
		// Listeners are compared by identity (==). The array is copied on every change and never
		// modified after it is assigned.
		if (listener == null)
			return;

		// prevent duplicate addition
		int listenersLength = listeners.length;
		for (int i = listenersLength - 1; i >= 0; i--) {
			if (listeners[i] == listener) {
				return; // already added
			}
		}

		// queue up a new list of listeners
		ISubscriberListener[] newListeners = new ISubscriberListener[listenersLength + 1];
		for (int i = listenersLength - 1; i >= 0; i--) {
			newListeners[i] = listeners[i];
		}
		newListeners[listenersLength] = listener;

		// synchronized the listeners
		synchronized (listeners) {
			listeners = newListeners;
		}
	}

	/**
	 * Removes the business object listener
	 * 
	 * @param listener
	 *            Business object listener to remove
	 */
	public synchronized void removeSubscriberListener(ISubscriberListener listener) {
		int listenersLength = listeners.length;
		if (listener == null || listenersLength == 0)
			return;

		// check to see if the listener is registered
		boolean listenerFound = false;
		for (int i = listenersLength - 1; i >= 0; i--) {
			if (listeners[i] == listener) {
				listenerFound = true;
				break;
			}
		}

		// listener not found, return
		if (listenerFound == false) {
			return;
		}

		// remove listener
		int newListenersLength = listenersLength - 1;
		ISubscriberListener[] newListeners = new ISubscriberListener[newListenersLength];
		int j = newListenersLength;
		for (int i = listenersLength - 1; i >= 0; i--) {
			if (listeners[i] != listener) {
				j--;
				newListeners[j] = listeners[i];
			}
		}

		// synchronized the listeners
		synchronized (listeners) {
			listeners = newListeners;
		}
	}

	/**
	 * Create the hash key
	 * 
	 * @param bizObjType
	 *            Business object type. e.g., "Quote", "Conditions".
	 * @param securityID
	 *            Security ID
	 */
	private String createHashKey(String bizObjType, String securityID) {
		// For example, "Quote" and "IBM" give "Quote##IBM".
		StringBuffer buff = new StringBuffer(100);
		buff.append(bizObjType);
		buff.append("##");
		buff.append(securityID);
		return buff.toString();
	}

	// IHomeHelper

	public EJBHome getEJBHome() {
		return ejbHome;
	}

	public void setEJBHome(EJBHome home) {
		ejbHome = home;
	}

	/**
	 * Removing the bean is the same as calling shutdown().
	 */
	public void remove() throws RemoveException {
		shutdown();
	}
	
	/**
	 * Weights below 0 map to 0 ms, and setDelay then raises that to 1 ms. Weights above 1 map to 1
	 * ms. Weights in between map to weight * 1000 ms, so 0.5 gives 500 ms.
	 */
	public void setPerformanceWeight(double weight) {
		// Calculate delay.
		long delay;
		if (weight < 0) {
			delay = 0L;
		} else if (weight > 1) {
			delay = 1L;
		} else {
			delay = (long) (weight * 1000);
		}
		timer.setDelay(delay);
	}
	
	private void fetch() {
		synchronized (delayedList) {
			// This drains the pending list under its lock. Each queue and type pair is passed to
			// setBlock, then one notifyImmediately call covers the whole batch.
			DelayedIDs[] delayedIDs = (DelayedIDs[]) delayedList.toArray(new DelayedIDs[0]);
			delayedList.removeAll(delayedList);
			for (int i = 0; i < delayedIDs.length; i++) {
				helper.setBlock(delayedIDs[i].queueName, delayedIDs[i].messageType);
			}
			helper.notifyImmediately();
		}
	}

	/**
	 * Does the same drain as fetch(), then wakes the timer for another pass.
	 */
	public void actionPerformed(ActionEvent e) {
		synchronized (delayedList) {
			DelayedIDs[] delayedIDs = (DelayedIDs[]) delayedList.toArray(new DelayedIDs[0]);
			delayedList.removeAll(delayedList);
			for (int i = 0; i < delayedIDs.length; i++) {
				helper.setBlock(delayedIDs[i].queueName, delayedIDs[i].messageType);
			}
			helper.notifyImmediately();
		}
		timer.restart();
	}

	/**
	 * DelayedIDs holds the queue name and message type of received messages
	 * waiting to be fetched.
	 */
	private class DelayedIDs {
		public String queueName;
		public Object messageType;

		public DelayedIDs(String queueName, Object messageType) {
			this.queueName = queueName;
			this.messageType = messageType;
		}
	}

	/**
	 * SubscriberTimer delays the delivery of messages to the subscribers.
	 */
	private class SubscriberTimer extends Thread {
		long delay;
		boolean shouldRun = true;
		boolean pending;

		/**
		 * Constructs a new SubscriberTimer with 1 millisecond delay.
		 */
		public SubscriberTimer() {
			this(1);
		}

		/**
		 * Constructs a new SubscriberTimer.
		 * 
		 * @param delay
		 *            delay in milliseconds
		 */
		public SubscriberTimer(long delay) {
			setDelay(delay);
		}

		/**
		 * Each pass sleeps for the delay, drains the pending list, then waits for restart(). Only
		 * the wait holds this monitor, and a restart() during the sleep or drain is remembered.
		 */
		public void run() {
			while (shouldRun) {
				try {
					sleep(delay);
				} catch (InterruptedException ex) {
				}
				fetch();
				synchronized (this) {
					while (shouldRun && !pending) {
						try {
							wait();
						} catch (InterruptedException ex) {
						}
					}
					pending = false;
				}
			}
		}

		/**
		 * Sets the loop flag to false so that the thread leaves its loop.
		 */
		public synchronized void terminate() {
			// A thread that is waiting is woken so that it sees the flag and leaves.
			shouldRun = false;
			notify();
		}

		public void setDelay(long delay) {
			// Delays below 1 ms are raised to 1, so a delay of 0 still sleeps 1 ms.
			if (delay < 1) {
				this.delay = 1;
			} else {
				this.delay = delay;
			}
		}

		public synchronized void restart() {
			pending = true;
			notify();
		}
	}


}
