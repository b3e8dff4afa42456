package com.quarivan.message.pubsub;

import com.quarivan.commandspace.CommandDescriptor;
import com.quarivan.commandspace.CommandPost;
import com.quarivan.commandspace.ICommandProvider;
import com.quarivan.commandspace.ReturnDataObject;
import com.quarivan.message.IRule;
import com.quarivan.message.MRL;
import com.quarivan.message.MalformedMRLException;
import com.quarivan.message.eventq.ComponentHelper;
import com.quarivan.services.IMessageManager;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;
import com.quarivan.services.message.listeners.IMessageRateListener;
import com.quarivan.services.message.listeners.MessageListenerImpl;

import java.util.ArrayList;
import java.util.HashMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * XSubscriber listens for data from subscribed NAF contexts and wraps them in
 * commands. 
 *  
 */
public class XSubscriber implements ISubscriber, ICommandProvider,
		ISubscriberListener
{
	/**
	 * Dispatch type that delivers data objects directly from the helper
	 * thread.
	 */
	public final static int DISPATCH_DIRECT = 0;

	/**
	 * Dispatch type that delivers data objects using the Swing (AWT event
	 * dispatch) thread. This is the default.
	 */
	public final static int DISPATCH_SWING = 1;

	private static final String OPERATION = "subscribe";

	/**
	 * Each name matches a public method below that takes (topic, sourceInternTopic, data object).
	 * Renaming either side breaks that pairing.
	 */
	private static CommandDescriptor[] commandDescriptors = {
			new CommandDescriptor(
					"setAutoPerformancePilotEnabled",
					"Enables/disables the auto pilot for determining the performance weight factor."),
			new CommandDescriptor(
					"shutdown",
					"Shuts down the Subscriber by cancelling all subscriptions. The data object is not used."), };
	protected ComponentHelper helper;
	protected ISubscriberListener listeners[] = new ISubscriberListener[0];
	private IMessageManager messageManager;
	/**
	 * Built from this instance's hash code, for example "Subscriber.12345". It is used by the
	 * one-argument subscribe and cancel.
	 */
	private String defaultContextGroupName = "Subscriber." + hashCode();
	private SubscriberTimer timer;
	private ArrayList delayedList = new ArrayList(10);
	private IMessageRateListener messageRateListener = null;
	private boolean autoPerformancePilot = false;
	private float performanceWeight = 0.1f;
	private CommandPost commandPost = new CommandPost();

	private class DelayedContext
	{
		public String contextGroupName;
		public Object contextName;

		public DelayedContext(String contextGroupName, Object contextName)
		{
			this.contextGroupName = contextGroupName;
			this.contextName = contextName;
		}
	}

	private class SubscriberTimer extends Thread
	{
		long delay;
		boolean shouldRun = true;
		boolean restarted = false;

		public SubscriberTimer(ThreadGroup threadGroup, String threadName)
		{
			this(threadGroup, threadName, 1L);
		}

		public SubscriberTimer(ThreadGroup threadGroup, String threadName,
				long delay)
		{
			super(threadGroup, threadName);
			setDelay(delay);
		}

		/**
		 * Only the wait holds this monitor: fetch() takes the helper's, which the helper holds
		 * while it calls restart(). A restart() during the sleep or the fetch is kept for the
		 * wait. Messages that arrive during the sleep pile up in delayedList and are drained by a
		 * single fetch.
		 */
		public void run()
		{
			while (shouldRun) {
				try {
					sleep(delay);
				} catch (InterruptedException e) {
				}
				fetch();
				synchronized (this) {
					try {
						if (!restarted && shouldRun) {
							wait();
						}
					} catch (InterruptedException e) {
					}
					restarted = false;
				}
			}
		}

		/**
		 * Both steps run under the monitor, so the woken thread sees shouldRun as false when it
		 * leaves wait() and exits the loop.
		 */
		public synchronized void terminate()
		{
			notify();
			shouldRun = false;
		}

		/**
		 * Delays below 1 ms are raised to 1, so sleep never gets zero or a negative value.
		 */
		public void setDelay(long delay)
		{
			if (delay < 1) {
				this.delay = 1;
			} else {
				this.delay = delay;
			}
		}

		public synchronized void restart()
		{
			restarted = true;
			notify();
		}
	}

	private static ThreadGroup subscriberThreadGroup = new ThreadGroup(
			"NAF Subscriber");
	private static int counter = 0;

	public XSubscriber()
	{
		this(DISPATCH_SWING);
	}

	public XSubscriber(int messageDispatchType)
	{
		commandPost.setInternTopicEnabled(true);
		commandPost.addCommandProvider(this);
		
		this.helper = new ComponentHelper(subscriberThreadGroup,
				"ComponentHelper " + ++counter, this);
		this.helper.setDispatchType(messageDispatchType);
		this.helper.start();

		try {
			InitialContext initial = NamingService.getInitialContext();
			this.messageManager = (IMessageManager) initial
					.lookup(IServiceNames.SVC_MESSAGE_MANAGER);
		} catch (NamingException ex) {
			ex.printStackTrace();
		}
		// The timer must exist before setPerformanceWeight, which calls timer.setDelay. It reuses
		// the counter value just taken by the helper name, so each helper/timer pair shares one
		// number.
		timer = new SubscriberTimer(subscriberThreadGroup, "SubscriberTimer "
				+ counter);
		setPerformanceWeight(this.performanceWeight);
		timer.start();
	}

	public String getDefaultContextGroupName()
	{
		return defaultContextGroupName;
	}

	/**
	 * Subscribes to the specified context using the {@link #getDefaultContextGroupName()
	 * default context group name}.
	 * 
	 * @see #subscribe(String, String)
	 */
	public void subscribe(String contextName)
	{
		subscribe(defaultContextGroupName, contextName);
	}

	/**
	 * Subscribes to the specified context in the specified context group.
	 * 
	 * @param contextGroupName
	 *            Context group name
	 * @param contextName
	 *            Context name
	 */
	public void subscribe(String contextGroupName, String contextName)
	{
		subscribe(contextGroupName, contextName, null, 1);
	}

	/**
	 * Subscribes to the specified context in the specified context group
	 * using the "last" fetch type.
	 * 
	 * @param contextGroupName
	 *            Context group name
	 * @param contextName
	 *            Context name
	 */
	public void subscribeLast(String contextGroupName, String contextName)
	{
		subscribe(contextGroupName, contextName, null, 0);
	}
	
	public void subscribe(MRL mrl)
	{
		
	}

	protected void subscribe(String contextGroupName, String contextName,
			String attrList, int fetchType)
	{
		// A null group or context name makes this a silent no-op. fetchType is 1 for the plain
		// subscribe methods and 0 for the "last" variants.
		if (contextGroupName == null || contextName == null) {
			return;
		}
		// The helper is told about the item before the subscription is registered, and it is
		// notified to fetch only afterwards.
		this.helper.addItemID(contextGroupName, contextName, fetchType);
		try {
			MRL mrl = messageManager.createMRL(contextName, OPERATION, attrList);
			messageManager.subscribe(this.helper, contextGroupName, mrl);
		} catch (MalformedMRLException ex) {
			ex.printStackTrace();
			this.helper.removeItemID(contextGroupName, contextName);
			return;
		}
		this.helper.notifyFetch(contextGroupName, contextName);

		// Add pending rules if any
		IRule rule = (IRule) pendingPreRuleMap.remove(contextGroupName);
		if (rule != null) {
			this.addPreRule(contextGroupName, contextName, rule);
		}
		rule = (IRule) pendingPostRuleMap.remove(contextGroupName);
		if (rule != null) {
			this.addPostRule(contextGroupName, contextName, rule);
		}

	}

	/**
	 * Same as {@link #subscribe(String, String, String) subscribe} except it
	 * uses the "last" fetch type.
	 * 
	 * @param contextGroupName
	 *            Context group name
	 * @param contextName
	 *            Context name
	 * @param attrList
	 *            Message filter specification
	 */
	public void subscribeLast(String contextGroupName, String contextName, String attrList)
	{
		subscribe(contextGroupName, contextName, attrList, 0);
	}
	
	/**
	 * Subscribes to the specified context in the specified context group.
	 * 
	 * @param contextGroupName
	 *            Context group name
	 * @param contextName
	 *            Context name
	 * @param attrList
	 *            Message filter specification
	 */
	public void subscribe(String contextGroupName, String contextName, String attrList)
	{
		subscribe(contextGroupName, contextName, attrList, 1);
	}

	/**
	 * Adds the specified pre-rule to the subscribed MRL. If there are no MRLs
	 * to which the specified context group is mapped, then the specified rule
	 * is stored and is added to the context group as soon as the instance is
	 * subscribed.
	 * 
	 * @param contextGroupName
	 *            Context group name
	 * @param contextName
	 *            Context name
	 * @param rule
	 *            Rule to add
	 */
	public void addPreRule(String contextGroupName, String contextName,
			IRule rule)
	{
		MRL mrl = this.messageManager.getMRL(this.helper, contextGroupName,
				contextName);
		if (mrl == null) {
			// Not subscribed yet. Store it for later use.
			this.pendingPreRuleMap.put(contextGroupName, rule);
			return;
		}
		mrl.setPreRule(rule);
	}

	/**
	 * Adds the specified post-rule to the subscribed MRL. If there are no MRLs
	 * to which the specified context group is mapped, then the specified rule
	 * is stored and is added to the context group as soon as the instance is
	 * subscribed.
	 * 
	 * @param contextGroupName
	 *            Context group name
	 * @param contextName
	 *            Context name
	 * @param rule
	 *            Rule to add
	 */
	public void addPostRule(String contextGroupName, String contextName,
			IRule rule)
	{
		MRL mrl = this.messageManager.getMRL(this.helper, contextGroupName,
				contextName);
		if (mrl == null) {
			// Not subscribed yet. Store it for later use.
			this.pendingPostRuleMap.put(contextGroupName, rule);
			return;
		}
		mrl.setPostRule(rule);
	}

	private HashMap pendingPreRuleMap = new HashMap(5, 0.8f);
	private HashMap pendingPostRuleMap = new HashMap(5, 0.8f);

	/**
	 * Cancels the specified context using the {@link #getDefaultContextGroupName()
	 * default context group name}.
	 * 
	 * @param contextName
	 * @see #subscribe(String, String)
	 */
	public void cancel(String contextName)
	{
		cancel(defaultContextGroupName, contextName);
	}

	/**
	 * Cancels the subscription of the specified context in the specified
	 * context group.
	 * 
	 * @param contextGroupName
	 *            Context group name
	 * @param contextName
	 *            Context name
	 */
	public void cancel(String contextGroupName, String contextName)
	{
		cancel(contextGroupName, contextName, null);
	}

	/**
	 * Cancels the subscription of the specified context in the specified
	 * context group.
	 * 
	 * @param contextGroupName
	 *            Context group name
	 * @param contextName
	 *            Context name
	 * @param attrList
	 *            Message filter specification
	 */
	public void cancel(String contextGroupName, String contextName,
			String attrList)
	{
		if (contextGroupName == null || contextName == null) {
			return;
		}

		try {
			MRL mrl = messageManager.createMRL(contextName, OPERATION, attrList);
			messageManager.unsubscribe(helper, contextGroupName, mrl);
		} catch (MalformedMRLException ex) {
			ex.printStackTrace();
		}
		this.helper.removeItemID(contextGroupName, contextName);
	}

	public void processMessages(ComponentHelper helper,
			String contextGroupName, Object contextName, Object[] messages)
	{
		if (debug_processMessages) {
			// Reads the array once into a local, so a listener added or removed during delivery
			// does not change this loop.
			ISubscriberListener[] listeners = this.listeners;
			for (int i = 0; i < listeners.length; i++) {
				listeners[i].dataReceived(contextGroupName, contextName,
						messages);
			}
		}
		// Deliveries are queued and the timer is woken, which batches the actual fetch onto the
		// timer thread.
		synchronized (delayedList) {
			delayedList.add(new DelayedContext(contextGroupName, contextName));
		}
		timer.restart();
	}

	public static boolean debug_processMessages = true;

	public void cachedBusinessObjectReceived(String queueName, Object objType,
			Object bizObj)
	{
		// Nothing to do.
	}

	/**
	 * Terminates the helper, removes all subscriptions of this subscriber from
	 * the message manager and stops the timer thread.
	 */
	public void shutdown()
	{
		// Order: stop the helper, drop every subscription made through it, then let the timer
		// thread exit.
		helper.terminate();
		messageManager.unsubscribe(helper);
		if (messageRateListener != null) {
			MessageListenerImpl.removeMessageRateListener(messageRateListener);
		}
		timer.terminate();
	}

	public ReturnDataObject shutdown(String topic, String sourceInternTopic,
			Object dataObject)
	{
		shutdown();
		return null;
	}

	// Commands
	// /////////////
	public ReturnDataObject setAutoPerformancePilotEnabled(String topic,
			String sourceInternTopic, Boolean autoPilot)
	{
		// A null argument is treated as false.
		if (autoPilot == null) {
			this.setAutoPerformancePilotEnabled(false);
		} else {
			this.setAutoPerformancePilotEnabled(autoPilot.booleanValue());
		}
		return null;
	}

	/**
	 * Rates are banded in steps of 50, and a higher rate means a longer timer delay and larger
	 * batches. For example, a rate of 120 gives 0.3 (150 ms), and any rate of 350 or more gives
	 * 0.8 (400 ms).
	 */
	private void this_messageRateReceived(float messageRate)
	{
		if (messageRate < 50) {
			setPerformanceWeight(0.1f);
		} else if (messageRate < 100) {
			setPerformanceWeight(0.2f);
		} else if (messageRate < 150) {
			setPerformanceWeight(0.3f);
		} else if (messageRate < 200) {
			setPerformanceWeight(0.4f);
		} else if (messageRate < 250) {
			setPerformanceWeight(0.5f);
		} else if (messageRate < 300) {
			setPerformanceWeight(0.6f);
		} else if (messageRate < 350) {
			setPerformanceWeight(0.7f);
		} else {
			setPerformanceWeight(0.8f);
		}
	}

	public CommandDescriptor[] getCommandDescriptors()
	{
		return commandDescriptors;
	}

	/**
	 * Adds the specified data receiver listener.
	 */
	public synchronized void addSubscriberListener(ISubscriberListener listener)
	{
		if (listener == null) {
			return;
		}
		int listenersLength = listeners.length;
		for (int i = listenersLength - 1; i >= 0; i--) {
			if (listeners[i] == listener) {
				return; // listener already registered
			}
		}
		// Copy-on-write: a new array replaces the old one, so readers holding the old reference
		// see a consistent set. Duplicates are ignored by identity.
		ISubscriberListener[] newListeners = new ISubscriberListener[listenersLength + 1];
		for (int i = listenersLength - 1; i >= 0; i--) {
			newListeners[i] = listeners[i];
		}
		newListeners[listenersLength] = listener;
		synchronized (listeners) {
			listeners = newListeners;
		}
	}

	/**
	 * Removes the specified data receiver listener
	 */
	public synchronized void removeSubscriberListener(ISubscriberListener listener)
	{
		int listenersLength = listeners.length;
		if (listener == null || listenersLength == 0) {
			return;
		}
		boolean listenerFound = false;
		for (int i = listenersLength - 1; i >= 0; i--) {
			if (listeners[i] == listener) {
				listenerFound = true;
				break;
			}
		}
		if (listenerFound) {
			// Because addSubscriberListener rejects duplicates, exactly one entry matches and the
			// new array is exactly one shorter.
			int newListenersLength = listenersLength - 1;
			ISubscriberListener newListeners[] = new ISubscriberListener[newListenersLength];
			int j = 0;
			for (int i = 0; i < listenersLength; i++) {
				if (listeners[i] != listener) {
					newListeners[j++] = listeners[i];
				}
			}
			listeners = newListeners;
		}
	}

	/**
	 * Sets the performance weight to adjust the sleep thread delay. Your
	 * application does not need to if you call
	 * {@link #setAutoPerformancePilotEnabled(boolean)}.
	 * 
	 * @param weight
	 *            Performance default weight value.
	 * @see #setAutoPerformancePilotEnabled(boolean)
	 */
	public void setPerformanceWeight(float weight)
	{
		long delay;
		if (weight < 0.0f) {
			this.performanceWeight = 0.0f;
			delay = 0;
		} else if (weight > 1.0) {
			this.performanceWeight = 1.0f;
			delay = 1;
		} else {
			this.performanceWeight = weight;
		}
		// Delay is the clamped weight times 500 ms. For example, 0.3 gives 150 ms and 1.0 gives
		// 500 ms; 0.0 gives 0, which setDelay raises to 1 ms.
		delay = (long) (performanceWeight * 500.0f);
		timer.setDelay(delay);
	}

	/**
	 * Returns the performance weight value.
	 * 
	 * @see #setPerformanceWeight(float)
	 */
	public float getPerformanceWeight()
	{
		return performanceWeight;
	}

	/**
	 * Enables/disables auto performance pilot. If set, it overwrites
	 * {@link #setPerformanceWeight(float)}.
	 * 
	 * @param auto
	 */
	public void setAutoPerformancePilotEnabled(boolean auto)
	{
		this.autoPerformancePilot = auto;
		if (autoPerformancePilot) {
			if (messageRateListener == null) {
				// The listener is created once and reused, so disabling removes the same instance
				// that enabling added.
				messageRateListener = new IMessageRateListener() {
					public void messageRateReceived(float messageRate)
					{
						XSubscriber.this.this_messageRateReceived(messageRate);
					}
				};
			}
			MessageListenerImpl.addMessageRateListener(messageRateListener);
		} else {
			MessageListenerImpl.removeMessageRateListener(messageRateListener);
		}
	}

	public boolean isAutoPerformancePilotEnabled()
	{
		return autoPerformancePilot;
	}

	private void fetch()
	{
		DelayedContext[] delayedIDs;
		// The snapshot and clear share the lock with processMessages, so no entry is lost or
		// handled twice. A context queued more than once gets setBlock once per entry.
		synchronized (delayedList) {
			delayedIDs = (DelayedContext[]) delayedList
					.toArray(new DelayedContext[0]);
			delayedList.clear();
		}
		for (int i = 0; i < delayedIDs.length; i++) {
			helper.setBlock(delayedIDs[i].contextGroupName,
					delayedIDs[i].contextName);
		}
		helper.notifyImmediately();
	}

	public void dataReceived(String contextGroupName, Object contextName,
			Object[] messages)
	{
		// Nothing to do.
	}
}
