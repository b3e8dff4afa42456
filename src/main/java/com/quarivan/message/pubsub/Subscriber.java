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
 * Subscriber subscribes to and receives data from the broker and delivers them
 * to the registered ISubscriberListener objects.
 * <p>
 * Received contexts are collected and fetched by SubscriberTimer. The timer
 * delay is the performance weight times 500 ms, i.e., 50 ms for the default
 * weight of 0.1. The delay can be changed using {@link #setPerformanceWeight(float)}
 * or chosen automatically from the incoming message rate using
 * {@link #setAutoPerformancePilotEnabled(boolean)}.
 *
 */
public class Subscriber implements ISubscriber, ICommandProvider
{
	/**
	 * Each name matches a public method of this class that takes a topic, an intern topic and one
	 * data argument.
	 */
	private static CommandDescriptor[] commandDescriptors = new CommandDescriptor[] {
		new CommandDescriptor("setAutoPerformancePilotEnabled", "Enables/disables the auto pilot for determining the performance weight factor."),
		new CommandDescriptor("shutdown", "Shuts down the Subscriber by cancelling all subscriptions. The data object is not used."),
	};
	
	public final static int DISPATCH_SWING = 1;
	public final static int DISPATCH_DIRECT = 0;
	
 	/**
 	 * Shared by every Subscriber. The counter numbers the thread names, and the helper and timer
 	 * built in one constructor get the same number, for example "ComponentHelper 3" and
 	 * "SubscriberTimer 3".
 	 */
 	private static ThreadGroup subscriberThreadGroup = new ThreadGroup("NAF Subscriber");
	private static int counter = 0;
    private ComponentHelper helper;
    private ISubscriberListener[] listeners = new ISubscriberListener[0];
    private IMessageManager messageManager;  

    // Default context group name. Use it only if the context group name is not specified.
    private String defaultContextGroupName = "Subscriber." + hashCode();
    
    private SubscriberTimer timer;
    /**
     * Holds the contexts received since the last fetch. It is guarded by its own monitor, filled
     * by processMessages() and emptied by fetch().
     */
    private ArrayList delayedList = new ArrayList(10);
    private IMessageRateListener messageRateListener = null;
    private boolean autoPerformancePilot = false;
    private float performanceWeight = 0.1f; // normal
    
    private CommandPost commandPost = new CommandPost();

    /**
     * Rules that arrived before their MRL existed. They are keyed by context group only, so each
     * group keeps one pending rule, a later rule replaces it, and it goes to the next context
     * subscribed in that group.
     */
    private HashMap pendingPreRuleMap = new HashMap(5, 0.8f);
    private HashMap pendingPostRuleMap = new HashMap(5, 0.8f);

    /**
     * Constructs a Subscriber instance with DISPATCH_SWING.
     */
    public Subscriber()
    {
        this(DISPATCH_SWING);
    }

    /**
     * Constructs a Subscriber instance.
     * @param messageDispatchType Message dispatch type
     */
    public Subscriber(int messageDispatchType)
    {
    	// Register itself as a ICommandProvider.
    	commandPost.setInternTopicEnabled(true);
    	commandPost.addCommandProvider(this);
    	        
        helper = new ComponentHelper(subscriberThreadGroup, "ComponentHelper " + ++counter, this);
        helper.setDispatchType(messageDispatchType);
        helper.start();

        // Look up enterprise services.
        try {
       		InitialContext ic = NamingService.getInitialContext();
       		messageManager = (IMessageManager)ic.lookup(IServiceNames.SVC_MESSAGE_MANAGER);
        } catch (NamingException ex) {
        	ex.printStackTrace();
        }
        
        // The timer must exist before setPerformanceWeight(), which calls timer.setDelay(). The
        // default weight of 0.1 replaces the timer's initial 1 ms delay with 50 ms.
        timer = new SubscriberTimer(subscriberThreadGroup, "SubscriberTimer " + counter);
        setPerformanceWeight(performanceWeight);
        timer.start();
    }
    
    /**
     * Returns the default context group name. It is used by the subscribe and
     * cancel methods that do not take a context group name.
     */
    public String getDefaultContextGroupName()
    {
    	return defaultContextGroupName;
    }

    /* (non-Javadoc)
     * @see com.quarivan.message.pubsub.ISubscriber#subscribe(java.lang.String)
     */
    public void subscribe(String contextName)
    {
    	subscribe(defaultContextGroupName, contextName);
    }
    
    /* (non-Javadoc)
     * @see com.quarivan.message.pubsub.ISubscriber#subscribe(java.lang.String, java.lang.String)
     */
    public void subscribe(String contextGroupName, String contextName)
    {
        subscribe(contextGroupName, contextName, null, 1);
    }

    /* (non-Javadoc)
     * @see com.quarivan.message.pubsub.ISubscriber#subscribeLast(java.lang.String, java.lang.String)
     */
    public void subscribeLast(String contextGroupName, String contextName)
    {
        subscribe(contextGroupName, contextName, null, 0);
    }

	/**
	 * Does nothing.
	 * @param mrl MRL object
	 */
	public void subscribe(MRL mrl)
	{

    }

    /**
     * Subscribes to the given context with the given helper fetch type
     * (1 for subscribe(), 0 for subscribeLast()) and attaches any pending rules.
     * Does nothing if the context group name or the context name is null.
     */
    private void subscribe(String contextGroupName, String contextName, String attrList, int fetchType)
    {
    	if (contextGroupName == null || contextName == null) {
            return;
        }
        
        // The item ID is registered with the helper first; it is removed again when the MRL fails
        // to parse.
        helper.addItemID(contextGroupName, contextName, fetchType);
        try {
        	MRL mrl = messageManager.createMRL(contextName, "subscribe", attrList);
			messageManager.subscribe(helper, contextGroupName, mrl);  
		} catch (MalformedMRLException ex) {
			ex.printStackTrace();
			helper.removeItemID(contextGroupName, contextName);
			return;
		}
		helper.notifyFetch(contextGroupName, contextName); 
		
		// Pending rules are removed and attached here, after the subscription, when getMRL() can
		// find the MRL. If it still returns null, addPreRule() and addPostRule() store the rule as
		// pending again.
		IRule rule = (IRule)pendingPreRuleMap.remove(contextGroupName);
		if (rule != null) {
			addPreRule(contextGroupName, contextName, rule);
		}
		rule = (IRule)pendingPostRuleMap.remove(contextGroupName);
		if (rule != null) {
			addPostRule(contextGroupName, contextName, rule);
		}
    }

    /* (non-Javadoc)
     * @see com.quarivan.message.pubsub.ISubscriber#subscribeLast(java.lang.String, java.lang.String, java.lang.String)
     */
    public void subscribeLast(String contextGroupName, String contextName, String attrList)
    {
        subscribe(contextGroupName, contextName, attrList, 0);
    }

    /* (non-Javadoc)
     * @see com.quarivan.message.pubsub.ISubscriber#subscribe(java.lang.String, java.lang.String, java.lang.String)
     */
    public void subscribe(String contextGroupName, String contextName, String attrList)
    {
        subscribe(contextGroupName, contextName, attrList, 1);
    }

	/**
	 * Attaches the specified pre-rule to the specified MRL. If the MRL does not
	 * exist yet, the rule is kept and attached on the next subscription to the
	 * context group.
	 * @param queueName Queue name (context group name)
	 * @param messageId Context name
	 * @param rule IRule object
	 */
	public void addPreRule(String queueName, String messageId, IRule rule)
	{
		MRL mrl = messageManager.getMRL(helper, queueName, messageId);
		if (mrl == null) {
			pendingPreRuleMap.put(queueName, rule);
		} else {
			mrl.setPreRule(rule);
		}
	}
	
	/**
	 * Attaches the specified post-rule to the specified MRL. If the MRL does not
	 * exist yet, the rule is kept and attached on the next subscription to the
	 * context group.
	 * @param queueName Queue name (context group name)
	 * @param messageId Context name
	 * @param rule IRule object
	 */
	public void addPostRule(String queueName, String messageId, IRule rule)
	{
		MRL mrl = messageManager.getMRL(helper, queueName, messageId);
		if (mrl == null) {
			pendingPostRuleMap.put(queueName, rule);
		} else {
			mrl.setPostRule(rule);
		}
	}

    /* (non-Javadoc)
     * @see com.quarivan.message.pubsub.ISubscriber#cancel(java.lang.String)
     */
    public void cancel(String contextName)
    {
        cancel(defaultContextGroupName, contextName);
    }
    
    /* (non-Javadoc)
     * @see com.quarivan.message.pubsub.ISubscriber#cancel(java.lang.String, java.lang.String)
     */
    public void cancel(String contextGroupName, String contextName)
    {
    	cancel(contextGroupName, contextName, null);
    }
    
    /* (non-Javadoc)
     * @see com.quarivan.message.pubsub.ISubscriber#cancel(java.lang.String, java.lang.String, java.lang.String)
     */
    public void cancel(String contextGroupName, String contextName, String attrList)
    {
    	if (contextGroupName == null || contextName == null) {
            return;
        }
        
        try {
        	// Built with the same arguments as in subscribe(). Pending rules for the group are
        	// left in place.
        	MRL mrl = messageManager.createMRL(contextName, "subscribe", attrList);
			messageManager.unsubscribe(helper, contextGroupName, mrl);
		} catch (MalformedMRLException ex) {
			ex.printStackTrace();
		}
        helper.removeItemID(contextGroupName, contextName);  
    }    
    
    // When false, processMessages() does not notify the listeners.
    public static boolean debug_processMessages = true;

    /* (non-Javadoc)
     * @see com.quarivan.message.eventq.IMessageReceiver#processMessages(com.quarivan.message.eventq.ComponentHelper, java.lang.String, java.lang.Object, java.lang.Object[])
     */
	public void processMessages(ComponentHelper helper, String contextGroupName, Object messageId, Object[] messages)
	{
		// The flag is static, so it affects every Subscriber. When it is false the context is
		// still queued for the timer.
		if (debug_processMessages) {
			// Add and remove replace the array instead of changing it, so this local reference
			// gives a fixed snapshot while the loop runs.
			ISubscriberListener listeners[] = this.listeners;
	        for (int i = 0; i < listeners.length; i++) {
	            listeners[i].dataReceived(contextGroupName, messageId, messages);
	        }
		}
        
        synchronized (delayedList) {
            delayedList.add(new DelayedContext(contextGroupName, messageId));
        }
        // Wakes the timer, or has its next pass skip the wait.
        timer.restart();
	}	

	/** 
	 * Not used by Subscriber. Does nothing.
	 */
	public void cachedBusinessObjectReceived(String queueName, Object messageId, Object data)
	{
	}
	
	/* (non-Javadoc)
	 * @see com.quarivan.message.pubsub.ISubscriber#shutdown()
	 */
	public void shutdown()
	{
		MessageListenerImpl.removeMessageRateListener(messageRateListener);
		helper.terminate();
        messageManager.unsubscribe(helper);
        timer.terminate();
	}

	/**
	 * Shuts down the subscriber by calling {@link #shutdown()}.
	 * 
	 * @param topic      Topic (command name) that launched the command provider.
	 * @param sourceInternTopic Internal topic assigned to the specified topic
	 * @param dataObject NA
	 * @return null
	 */
	public ReturnDataObject shutdown(String topic, String sourceInternTopic, Object dataObject)
	{
		shutdown();
		return null;
	}	
	
	
	/**
	 * Enables or disables auto performance pilot. Auto performance pilot
	 * automatically chooses the performance factor based on the incoming message rate.
	 * 
	 * @param topic      Topic (command name) that launched the command provider.
	 * @param sourceInternTopic Internal topic assigned to the specified topic
	 * @param autoPilot A Boolean object with the value 'true' (on) or 'false' (off). If it
	 * is null, then the auto pilot is turned off.
	 * @return null
	 * 
	 * @see #setPerformanceWeight(float)
	 * @see #getPerformanceWeight()
	 */
	public ReturnDataObject setAutoPerformancePilotEnabled(String topic, String sourceInternTopic, Boolean autoPilot)
	{
		if (autoPilot == null) {
			setAutoPerformancePilotEnabled(false);
		} else {
			setAutoPerformancePilotEnabled(autoPilot.booleanValue());
		}
		return null;
	}
	
	private void this_messageRateReceived(float messageRate)
	{
		// Bands are 50 wide. For example, a rate of 120 gives 0.3, which is a 150 ms delay, and
		// 350 or more gives 0.8, which is 400 ms.
		if (messageRate < 50) {
			// slow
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
			// very fast
			setPerformanceWeight(0.8f);
		}
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public CommandDescriptor[] getCommandDescriptors()
	{
		return commandDescriptors;
	}
	
	/* (non-Javadoc)
	 * @see com.quarivan.message.pubsub.ISubscriber#addSubscriberListener(com.quarivan.message.pubsub.ISubscriberListener)
	 */
	public synchronized void addSubscriberListener(ISubscriberListener listener)
	{
		if (listener == null) {
			return;
		}
		// Listeners are compared by identity and a duplicate is ignored. Each change builds a new
		// array, which the snapshot in processMessages() relies on.
		int listenersLength = listeners.length;
		for (int i = listenersLength - 1; i >= 0; i--) {
			if (listeners[i] == listener) {
				return; // already added
			}
		}
		ISubscriberListener[] newListeners = new ISubscriberListener[listenersLength + 1];
		for (int i = listenersLength - 1; i >= 0; i--) {
			newListeners[i] = listeners[i];
		}
		newListeners[listenersLength] = listener;
		synchronized (listeners) {
			listeners = newListeners;
		}		
	}

	/* (non-Javadoc)
	 * @see com.quarivan.message.pubsub.ISubscriber#removeSubscriberListener(com.quarivan.message.pubsub.ISubscriberListener)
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
			// A listener appears at most once because addSubscriberListener() refuses duplicates.
			// One removal therefore always fits length minus one.
			int newListenersLength = listenersLength - 1;
			ISubscriberListener[] newListeners = new ISubscriberListener[newListenersLength];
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
	 * Sets the performance weight factor (0 to 1) that determines the throttle rate.
	 * The timer delay is the weight times 500 ms, with a minimum of 1 ms. Values
	 * below 0 are set to 0 and values above 1 are set to 1.
	 * The smaller the value, the faster the subscriber receives published data. 
	 * <p>
	 * <b>If you do not know the performance weight factor, then use 0.1.</b>
	 * 
	 * @param weight Throttle rate weight factor (from 0 to 1). 
	 * @see #getPerformanceWeight()
	 */
	public void setPerformanceWeight(float weight)
	{
		long delay;
		if (weight < 0) {
			performanceWeight = 0;
			delay = 0;
		} else if (weight > 1) {
			performanceWeight = 1;
			delay = 1;
		} else {
			performanceWeight = weight;
		}
		
		// The delay is computed from the clamped weight. For example, 0.1 gives 50 ms and 1 gives
		// 500 ms. A weight of 0 gives 0, which setDelay() raises to 1 ms.
		delay = (long)(performanceWeight * 500);
		timer.setDelay(delay);
	}
	
	/**
	 * Returns the performance weight factor (0 to 1) that determines the throttle rate.
	 * The smaller the value, the faster the subscriber receives published data. 
	 * 
	 * @see #setPerformanceWeight(float)
	 */
	public float getPerformanceWeight()
	{
		return performanceWeight;
	}
	
	/**
	 * Returns true if auto performance pilot is enabled.
	 * @see #getPerformanceWeight()
	 */
	public boolean isAutoPerformancePilotEnabled()
	{
		return autoPerformancePilot;
	}
	
	/**
	 * Enables or disables auto performance pilot. Auto performance pilot
	 * automatically chooses the performance factor based on the incoming message rate
	 * reported to IMessageRateListener.
	 * 
	 * @see #setPerformanceWeight(float)
	 * @see #getPerformanceWeight()
	 */
	public void setAutoPerformancePilotEnabled(boolean autoPilot)
	{
		this.autoPerformancePilot = autoPilot;
		if (autoPerformancePilot) {
			if (messageRateListener == null) {
				// The listener is created once and reused, so removeMessageRateListener() receives
				// the same object that was added.
				messageRateListener = new IMessageRateListener() {
					public void messageRateReceived(float messageRate)
					{
						this_messageRateReceived(messageRate);
						
					}
				}; 
			}
			MessageListenerImpl.addMessageRateListener(messageRateListener);
		} else {
			MessageListenerImpl.removeMessageRateListener(messageRateListener);
		}
	}
	
	private void fetch()
	{
		DelayedContext[] delayedIDs;
		synchronized (delayedList) {
			// The list is copied and cleared under the lock, so contexts added during the helper
			// calls wait for the next fetch.
			delayedIDs = (DelayedContext[])delayedList.toArray(new DelayedContext[0]);
			delayedList.clear();
		}
		for (int i = 0; i < delayedIDs.length; i++) {
			helper.setBlock(delayedIDs[i].contextGroupName, delayedIDs[i].contextName);
		}

		helper.notifyImmediately();
	}
	
	/**
	 * Subscriber timer determines the rate at which the subscribed data are being received.
	 * Once it fires, the subscribers receive the delayed data if available.
	 */
	private class SubscriberTimer extends Thread
	{  
		long delay;
		
		boolean shouldRun = true;
		
		boolean restarted = false;
		
		public SubscriberTimer(ThreadGroup group, String threadName)
		{
			this(group, threadName, 1);
		}
		
		public SubscriberTimer(ThreadGroup group, String threadName, long delay)
		{
			super(group, threadName);
			setDelay(delay);
		}
	
		/**
		 * Each pass sleeps for the delay, fetches, then waits for restart() or terminate(). The
		 * first pass fetches even when nothing has arrived. Interrupts only end the current sleep
		 * or wait early. Only the wait holds the timer's monitor: fetch() takes the helper's, which
		 * the helper holds while it calls restart(). A restart() during the sleep or the fetch is
		 * kept for the wait.
		 */
		public void run()
		{
			while (shouldRun) {
                try {
                    sleep(delay);
                } catch (InterruptedException ex) {
                    // ignore
                }
                fetch();
                synchronized (this) {
                    try {
                        if (!restarted && shouldRun) {
                            wait();
                        }
                    } catch (InterruptedException ex) {
                        // ignore
                    }
                    restarted = false;
                }
             }			
		}
		
		public synchronized void terminate()
		{
			// Both steps run under the timer's monitor, so the woken run() sees shouldRun as false
			// before it can loop again.
			notify();
			shouldRun = false;
		} 
		
		/**
		 * Sets the fire delay. If delay is < 1, then 1 is assigned
		 * instead.
		 *  
		 * @param delay Delay in millisecond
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
	
    private class DelayedContext
    {
        public String contextGroupName;
        /**
         * Holds the message ID passed to processMessages().
         */
        public Object contextName;

        public DelayedContext(String contextGroupName, Object contextName)
        {
            this.contextGroupName = contextGroupName;
            this.contextName = contextName;
        }
    }
}
