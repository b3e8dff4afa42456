/*
 * Extends XSubscriber so each subscriber listener is also registered as an update listener with
 * the message cache for every subscribed context. Subscribing adds the current listeners for the
 * new context. Adding or removing a listener updates the cache for every queue and item ID the
 * helper holds. Shutdown removes all listeners from the cache before the inherited shutdown runs.
 */
package com.quarivan.message.pubsub;

import com.quarivan.services.IMessageCache;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;

import javax.naming.InitialContext;

/**
 * XCacheSubscriber extends XSubscriber to also register the subscriber
 * listeners as update listeners with the message cache for the subscribed
 * contexts.
 *
 */
public class XCacheSubscriber extends XSubscriber
{
    /**
     * Looked up once in the constructor; stays null when that lookup throws, since the exception
     * is only printed.
     */
    private IMessageCache messageCache;
 
    /**
     * Constructs an XCacheSubscriber instance.
     */
    public XCacheSubscriber()
    {
    	// Look up enterprise services.
        try {
       		InitialContext ic = NamingService.getInitialContext();
       		messageCache = (IMessageCache)ic.lookup(IServiceNames.SVC_MESSAGE_CACHE);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }

    /**
     * Subscribes to the given context and registers the current listeners
     * with the message cache for it.
     */
    protected void subscribe(String contextGroupName, String contextName, String attrList, int fetchType)
    {
    	// The inherited subscription runs first, then the already registered listeners are added
    	// to the cache for this one context.
    	super.subscribe(contextGroupName, contextName, attrList, fetchType);
        udpateSubscriberListeners(contextGroupName, contextName);
    }

    private void udpateSubscriberListeners(String contextGroupName, String contextName)
    {
        String[] queueNames = helper.getAllQueueNames();
        // With no queue names nothing is registered; otherwise each current listener is added for
        // the given context only, not for every queue.
        if (queueNames == null) {
            return;
        }
		
		for (int i = 0; i < listeners.length; i++) {
		    messageCache.addUpdateListener(contextGroupName, contextName, listeners[i]);
		}
    }

    /* (non-Javadoc)
	 * @see com.quarivan.message.pubsub.ISubscriber#addSubscriberListener(com.quarivan.message.pubsub.ISubscriberListener)
	 */
	public void addSubscriberListener(ISubscriberListener listener)
	{
		if (listener == null) {
			return;
		}
		
		String[] queueNames = helper.getAllQueueNames();
		// No queue names means no subscribed contexts to register in the cache, so the listener
		// only joins the inherited list.
		if (queueNames == null) {
			super.addSubscriberListener(listener);
			return;
		}

		for (int i = 0; i < queueNames.length; i++) {
		    Object[] itemIDs = helper.getAllItemIDs(queueNames[i]);
		    if (itemIDs != null) {
				for (int j = 0; j < itemIDs.length; j++) {
				    // Item IDs are held as objects and their string form is the cache key, e.g.
				    // queue "FX" with item USDJPY gives addUpdateListener("FX", "USDJPY",
				    // listener).
				    messageCache.addUpdateListener(queueNames[i], itemIDs[j].toString(), listener);
				}
		    }
		}
		super.addSubscriberListener(listener);
	}

	/* (non-Javadoc)
	 * @see com.quarivan.message.pubsub.ISubscriber#removeSubscriberListener(com.quarivan.message.pubsub.ISubscriberListener)
	 */
	public void removeSubscriberListener(ISubscriberListener listener)
	{
		if (listener == null) {
			return;
		}
		// Mirrors addSubscriberListener: the listener leaves the cache for each queue and item
		// before it leaves the inherited list.
		String[] queueNames = helper.getAllQueueNames();
		if (queueNames == null) {
			super.removeSubscriberListener(listener);
			return;
		}

		for (int i = 0; i < queueNames.length; i++) {
		    Object[] itemIDs = helper.getAllItemIDs(queueNames[i]);
		    if (itemIDs != null) {
				for (int j = 0; j < itemIDs.length; j++) {
				    messageCache.removeUpdateListener(queueNames[i], itemIDs[j].toString(), listener);
				}
		    }
		}
		super.removeSubscriberListener(listener);
	}

	/* (non-Javadoc)
	 * @see com.quarivan.message.pubsub.ISubscriber#shutdown()
	 */
	public void shutdown()
	{
		// Listeners are removed from the cache for every queue and item the helper still holds,
		// and only then does the inherited shutdown run.
		String[] queueNames = helper.getAllQueueNames();
		if (queueNames != null) {
			for (int i = 0; i < queueNames.length; i++) {
			    Object[] itemIDs = helper.getAllItemIDs(queueNames[i]);
			    if (itemIDs != null) {
					for (int j = 0; j < itemIDs.length; j++) {
						for (int k = 0; k < listeners.length; k++) {
						    messageCache.removeUpdateListener(queueNames[i], itemIDs[j].toString(), listeners[k]);
						}
					}
			    }
			}
		}
		
		super.shutdown();
	}
	
}
