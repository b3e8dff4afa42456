package com.quarivan.net.transport;

import com.daiwausa.murex.olk.OLKRecord;
import com.daiwausa.murex.olk.OLKSession;
import com.daiwausa.tommie.BondRecord;
import com.quarivan.message.XMapMessage;
import com.quarivan.util.StringManipulator;

import java.util.HashMap;

import javax.jms.Message;
import javax.transaction.UserTransaction;

import org.w3c.dom.Node;

/**
 * MurexOLKTransportService provides abstraction of the Murex OLKSession API.
 * 
 */
public class MurexOLKTransportService extends OLKSession implements ITransportService, Runnable
{
	/**
	 * The transaction types the constructor accepts. Only TX_SEND and TX_RECEIVE create a user
	 * transaction.
	 */
	public final static String MT_SEND = "SEND";
	public final static String MT_RECEIVE = "RECEIVE";
	public final static String MT_SUBSCRIBE = "SUBSCRIBE";
	public final static String MT_TX_SEND = "TX_SEND";
	public final static String MT_TX_RECEIVE = "TX_RECEIVE";	
	
	/**
	 * Subscribe and unsubscribe tracing is printed by default.
	 */
	private boolean debug = true;

	/**
	 * Keyed by topic, and matched against the tag of each record the dispatch loop receives.
	 */
	private HashMap subscriptionMap = new HashMap(50, 0.75F);

	private volatile boolean enabled = true;

	private Thread thread;

	/**
	 * Remains null unless the transaction type is TX_SEND or TX_RECEIVE.
	 */
	MurexOLKUserTransaction userTransaction = null;

	private class TopicSubscription
	{
		String topic;

		int subscriptionCount = 0;

		ITransportMessageListener messageListener;

		TopicSubscription(ITransportMessageListener messageListener)
		{
			this.messageListener = messageListener;
		}

		public void incrementSubscriptionCount()
		{
			subscriptionCount++;
		}

		public void decrementSubscriptionCount()
		{
			subscriptionCount--;
		}

		public int getSubscriptionCount()
		{
			return subscriptionCount;
		}
	}

	/**
	 * Creates a Murex OLKSession object connected to the specified host and port.
	 * @param host
	 * @param port
	 * @param clientID
     * @param transactionType Messaging type: SEND, RECEIVE (the default if null),
     * SUBSCRIBE, TX_SEND or TX_RECEIVE. TX_SEND and TX_RECEIVE create a user transaction.
	 * @throws TransportException 
	 */
	public MurexOLKTransportService(String host, int port, int clientID, String transactionType)
		throws TransportException
	{
		super(host, port, clientID);
       	// A null type is treated as RECEIVE, which starts no thread and creates no user
       	// transaction.
       	if (transactionType == null) {
           	transactionType = MT_RECEIVE;
        }
		// Start thread if id is OLK_UID_OLKWAIT and messagingType is 
       	// MT_SUBSCRIBE.
		if (clientID == OLK_UID_OLKWAIT && transactionType.equals(MT_SUBSCRIBE)) {
			thread = new Thread(this);
			thread.setDaemon(true);
            thread.setName(StringManipulator.getShortClassName(this.getClass().getName()));
			thread.start();
		}
        
        // If transactional, then create the user transaction
		if (transactionType.equals(MT_TX_SEND) || transactionType.equals(MT_TX_RECEIVE)) {
			userTransaction = new MurexOLKUserTransaction(this);
		}
	}

	/*
	 * If this object is the OLKWait thread owner, then run() gets OLK messages
	 * continuously and dispatches to local subscribers.
	 */
	public void run()
	{
		// For any other client ID, run() returns at once.
		if (super.getClientID() == OLK_UID_OLKWAIT) {
			BondRecord bondRecord;
			while (enabled) {
				// A new record is made for each event, so a listener may keep the one it receives.
				bondRecord = new BondRecord();
				// Uses -1, the same value sendRequest passes when the timeout is under one second.
				super.getNextEvent(bondRecord, -1);
				TopicSubscription sub;
				synchronized (this) {
					sub = (TopicSubscription) subscriptionMap.get(bondRecord.getTag());
				}

				// Events for topics without a subscription are ignored.
				if (sub != null) {
					// The reply topic is always null for these events.
					sub.messageListener.messageReceived(bondRecord.getTag(), null, bondRecord);
				}
			}
			thread.interrupt();
			thread = null;
		}		
	}
	
	/**
	 * Stops the dispatch loop.
	 * @throws TransportException
	 */
	public void terminate()
		throws TransportException
	{
		// Only the flag is cleared. The dispatch loop sees it after the current getNextEvent
		// returns.
		enabled = false;
	}

	public boolean isValid()
	{
		return super.isValid();
	}
	
	/**
	 * Not supported; does nothing.
	 */
	public void publish(String topic, Node message)
		throws TransportException
	{
	}

	public void publish(String topic, Message message)
		throws TransportException
	{
	}

	public void publish(String topic, XMapMessage message)
		throws TransportException
	{
	}

    /**
     * Publishes an OLK record message as a trade confirmation.
     */
	public void publish(String topic, Object message)
		throws TransportException
	{
		try {
			// A message that is not an OLKRecord fails the cast and is rethrown as
			// TransportException.
			OLKRecord record = (OLKRecord) message;
			super.sendTradeConfirmation(record);
		} catch (Exception ex) {
			throw new TransportException(ex);
		}
	}

	/**
	 * Always returns null. Inbox is not supported.
	 */
	public String createInboxTopic()
		throws TransportException
	{
		// The null inbox topic is passed on as the reply topic by the sendRequest overloads here.
		return null;
	}


	public void removeInboxTopic(String inboxTopic)
		throws TransportException
	{
	}
	
	/**
	 * Returns the transaction controller if one is available.  This method should be called after
	 * sendRequest().
	 * @return UserTransaction object
	 * @see sendRequest(String, XMapMessage, ITransportMessageListener) 
	 * @see sendRequest(String, String, XMapMessage, ITransportMessageListener)
	 */
	public UserTransaction getUserTransaction()
	{
		return userTransaction;
	}
	
    /**
     * Not supported; does nothing.
     * @param topic
     * @param replyTopic
     * @param message
     * @param messageListener
     * @throws TransportException
     */
    public void sendRequest(String topic, String replyTopic, Node message,
            ITransportMessageListener messageListener) throws TransportException
    {
	}

    /**
     * Not supported; does nothing.
     * @param topic
     * @param message
     * @param messageListener
     * @throws TransportException
     */
    public void sendRequest(String topic, Node message,
            ITransportMessageListener messageListener) throws TransportException
    {
		
	}

	public void sendRequest(String topic, String replyTopic, XMapMessage message,
			ITransportMessageListener messageListener) throws TransportException
	{
	}

	public void sendRequest(String topic, XMapMessage message,
			ITransportMessageListener messageListener) throws TransportException
	{
        // The target overload does nothing in this class.
        this.sendRequest(topic, createInboxTopic(), message, messageListener);
	}

	
	/**
     * Sends the specified OLKRecord as a trade confirmation.
     * @param topic Ignored.
     * @param replyTopic Ignored.
     * @param message OLK record
     * @param messageListener Ignored.
     * @param outboxTopic Ignored.
     */
	public void sendRequest(String topic, String replyTopic, Object message,
                ITransportMessageListener messageListener, String outboxTopic)
			throws TransportException
	{
		System.out.println("OLKRecord: Sending trade confirmation");
		// Unlike publish(Object), a wrong message type propagates as a ClassCastException, not
		// wrapped in TransportException.
		super.sendTradeConfirmation((OLKRecord) message);
	}

    /**
     * Calls sendRequest(String, String, Object, ITransportMessageListener, String)
     * with the inbox topic and a null outbox topic.
     * @param topic
     * @param message
     * @param messageListener
     * @throws TransportException
     */
    public void sendRequest(String topic, Object message,
            ITransportMessageListener messageListener) throws TransportException
    {
       this.sendRequest(topic, createInboxTopic(), message, messageListener, null);
    }
	
	public XMapMessage sendRequest(String topic, XMapMessage message, long timeoutInMiliSec)
			throws TransportException
	{
		return null;
	}

    /**
     * If this session is the OLK_UID_OLKWAIT client, waits for the next event
     * (without timeout if under one second) and returns it as a BondRecord.
     * Otherwise returns null.
     */
    public Object sendRequest(String topic, Object message, long timeoutInMilliSec,
            String outboxTopic) throws TransportException
    {
        BondRecord bondRecord = null;
        if (super.getClientID() == OLK_UID_OLKWAIT) {
            bondRecord = new BondRecord();
            // Milliseconds are truncated to whole seconds: 2500 gives 2, and 999 gives 0, which
            // then becomes -1.
            int timeoutInSec = (int) (timeoutInMilliSec / 1000);
            if (timeoutInSec <= 0) {
            	timeoutInSec = -1;
            }
            super.getNextEvent(bondRecord, timeoutInSec);
            if (userTransaction != null) {
            	// The transaction records the ID of the event just received.
            	userTransaction.setEventID(bondRecord.getEventID());
            }
       }
        // Returns null for any client other than OLK_UID_OLKWAIT.
        return bondRecord;
    }

	public synchronized void subscribe(String topic, ITransportMessageListener messageListener)
		throws TransportException
	{
		// Subscribe if this is the first subscription. Otherwise, there is
		// a subscription already. Note that
		// a channel can be subscribed only once.
		TopicSubscription sub = (TopicSubscription) subscriptionMap.get(topic);
		// A repeat subscription only raises the count, and its listener is not kept.
		if (sub != null) {
			sub.incrementSubscriptionCount();
			if (debug) {
				System.out.println("Subscribed (Virtual +" + sub.getSubscriptionCount() + "): " + topic);
			}
			return;
		}
		if (debug) {
			System.out.println("Subscribed (Real): " + topic);
		}
		sub = new TopicSubscription(messageListener);
		sub.incrementSubscriptionCount();
		subscriptionMap.put(topic, sub);
	}

	public synchronized void unsubscribe(String topic)
		throws TransportException
	{
		// Unsubscribe only if the current subscription is the last one.
		TopicSubscription sub = (TopicSubscription) subscriptionMap.get(topic);
		if (sub == null) {
			return;
		}
		sub.decrementSubscriptionCount();
		// Only the map entry is removed. Later events for the topic are ignored by the dispatch
		// loop.
		if (sub.getSubscriptionCount() <= 0) {
			subscriptionMap.remove(topic);
		}
		if (debug) {
			if (sub.getSubscriptionCount() > 0) {
				System.out.println("Unsubscribed (Virtual +" + sub.getSubscriptionCount() + "): " + topic);
			} else {
				System.out.println("Unsubscribed (Real): " + topic);
			}
		}
	}

	/**
	 * Sets the transport service enable status. If enabled and no thread is
	 * running, a new dispatch thread is started.
	 * @param enabled Transport service enable status
	 */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		// The restarted thread is a daemon, as in the constructor, but is started without the
		// name that the constructor sets.
		if (enabled && thread == null) {
			thread = new Thread(this);
			thread.setDaemon(true);
			thread.start();
		}
	}

	/**
	 * Returns the transport service enable status.
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

}
