package com.quarivan.net.transport;

import com.quarivan.message.Datum;
import com.quarivan.message.XMapMessage;
import com.quarivan.util.StringManipulator;
import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvMsgField;
import com.tibco.tibrv.TibrvRvaTransport;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTransport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.jms.Message;
import javax.transaction.UserTransaction;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RvTransportService implements ITransportService, Runnable
{
	private boolean debug = false; // set to true for debugging
	
	private TibrvTransport transport;
	private ArrayList subscriptionListenerList = new ArrayList(10);
	private ITransportMessageListener subscriptionListeners[] = new ITransportMessageListener[0];
	private HashMap callbackMap = new HashMap(50, 0.75F);
	private volatile boolean enabled = true;
	private Thread thread;
	
	/**
	 * Dispatch thread.
	 */
	public void run()
	{
		// dispatch() waits for the next event on the default queue, so setEnabled(false) stops this
		// loop only after one more event is dispatched; terminate() also interrupts the wait.
		while (enabled == true) {
			try {
				Tibrv.defaultQueue().dispatch();
			} catch (TibrvException ex) {
				ex.printStackTrace();
			} catch (InterruptedException ex) {
				// terminate() interrupts the wait; only another interrupt is printed.
				if (enabled == true) {
					ex.printStackTrace();
				}
			}
		}
		synchronized (this) {
			thread.interrupt();
			thread = null;
			if (enabled == true) {
				setEnabled(true);
			}
		}
	}

	/**
	 * Constructor using remote broker host name.
	 * @param service eg. "8024" (See Rvrd -service)
	 * @param network
	 */
	public RvTransportService(String service, String network) throws TransportException
	{
        this(service, network, null);
	}
	
	/**
	 * Constructor using remote broker host name. RVD transport connects to a local
	 * rvd daemon, which connect you to a remote rvd dameon
	 * @param service
	 * @param network
	 * @param localHost
	 * @throws TransportException
	 */
	public RvTransportService(String service, String network, String localHost) throws TransportException
	{
		openTibrv();
        
        try {
            transport = new TibrvRvdTransport(service, network, localHost);
        } catch (TibrvException ex) {
        	System.err.println("Failed to create TibrvRvdTransport:");
            throw new TransportException("Failed to create TibrvRvdTransport.\n" + ex.getMessage());
        }
        
        startDispatchThread();
	}
	
	/**
	 * Opens Tibrv, which every constructor does before it creates its transport.
	 */
	private static void openTibrv() throws TransportException
	{
		try {
			Tibrv.open(0);
		} catch (TibrvException ex) {
			System.err.println("Failed to open Tibrv in select implementation:");
			throw new TransportException("Failed to open Tibrv in select implementation.\n" + ex.getMessage());
		}
	}
	
	/**
	 * Starts the thread that dispatches the callbacks, which every constructor does.
	 */
	private void startDispatchThread()
	{
        thread = new Thread(this);
		// As a daemon thread it does not keep the JVM alive after the application threads end.
		thread.setDaemon(true);
		thread.setName(StringManipulator.getShortClassName(getClass().getName()));
		thread.start();
	}
	
	/**
	 * Creates TibrvRvaTransport.
	 * @param remoteHost
	 * @param port
	 */
	public RvTransportService(String remoteHost, int port) throws TransportException
	{
		openTibrv();
		try {
			System.out.println("*** RvTransportService(): port = " + port);
			transport = new TibrvRvaTransport(remoteHost, port, 2);
		} catch (TibrvException ex) {
			if (ex.internal != null) {
				System.err.println("Internal exception:");
				ex.internal.printStackTrace();
			}
			ex.printStackTrace();
			throw new TransportException(ex);
		}
		startDispatchThread();
	}

	/** 
	 * Creates TibrvRvaTransport. Resorts to using defaults set in Tibrv.
	 * @param remoteHost
	 */
	public RvTransportService(String remoteHost) throws TransportException
	{
		openTibrv();
		try {
			transport = new TibrvRvaTransport(remoteHost);
		} catch (TibrvException ex) {
			throw new TransportException(ex);
		}
		startDispatchThread();
	}

	/**
	 * Destroys the transport. A destroyed transport cannot be used. A new
	 * object must be created in order to establish a connection.
	 */
	public void terminate() throws TransportException
	{
		synchronized (this) {
			// A repeated call finds the transport destroyed and returns, so Tibrv is closed once for
			// the open() of this service.
			if (!transport.isValid()) {
				return;
			}
			setEnabled(false);
			if (thread != null) {
				thread.interrupt();
			}
		}
		Iterator iterator = callbackMap.values().iterator();
		while (iterator.hasNext()) {
			((RvCallback)iterator.next()).rvListener.destroy();
		}
		callbackMap.clear();
		// After destroy the transport cannot be reused. A new service object is required.
		transport.destroy();
		try {
			Tibrv.close();
		} catch (TibrvException ex) {
			throw new TransportException(ex);
		}
	}

	/**
	 * Converts fromXmlNode to TibrvMsg. 
	 * @param node
	 */
	public static void convertToRvMsg(Node node, TibrvMsg rvMsg)
	{
		if (node == null || rvMsg == null) {
			return;
		}
	
		try {
			// Convert attributes to RvMsg
			NamedNodeMap nodeMap = node.getAttributes();
			// Attributes become string fields of this message, added in the order the NamedNodeMap
			// returns them.
			if (nodeMap != null && nodeMap.getLength() > 0) {
				for (int i = 0; i < nodeMap.getLength(); i++) {
					Node attr = nodeMap.item(i);
					rvMsg.add(attr.getNodeName(), attr.getNodeValue());
				}
			}
			
			// Convert child nodes to RvMsg
			NodeList nodeList = node.getChildNodes();
			// Each element child becomes a nested message under its tag name, except an element
			// holding only text: <b>5</b> becomes the string field b="5".
			if (nodeList != null && nodeList.getLength() > 0) {
				for (int i = 0; i < nodeList.getLength(); i++) {
					TibrvMsg childMsg = new TibrvMsg();
					Node childNode = nodeList.item(i);
					convertToRvMsg(childNode, childMsg);
					
					NamedNodeMap nnm = childNode.getAttributes();
					// A child with neither children nor attributes adds no field. Loose text nodes
					// and empty elements therefore contribute nothing. For example,
					// <a x="1"><b/>t</a> yields only x="1".
					if (childNode.getNodeType() == Node.ELEMENT_NODE && (nnm == null || nnm.getLength() == 0)
							&& childNode.getChildNodes().getLength() == 1
							&& childNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
						rvMsg.add(childNode.getNodeName(), childNode.getFirstChild().getNodeValue());
					}
					else if (childNode.hasChildNodes() || (nnm != null && nnm.getLength() > 0)) {
						// The child has attributes and/or additional children.
						// Add it as a node.
						rvMsg.add(childNode.getNodeName(), childMsg);
					}
					else {
						// The child is simply a leaf. We already got the value of the
						// leaf from the "convertToRvMsg(childNode, childMsg)" method call.
						// We can simply discard the xxxMsg object not using it.
						// We should also ignore the tag because leaf tags do not have
						// any value.
					}
				}
			}

		} catch (TibrvException ex) {
			// Errors are only printed, so the message may be sent with only the fields added
			// before the failure.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns true if this service is valid, false otherwise.
	 */
	public boolean isValid()
	{
		return transport.isValid();
	}

	/**
	 * Publishes message
	 * @param topic
	 * @param message
	 */
	public void publish(String topic, Node message) throws TransportException
	{
		if (message == null) {
			return;
		}

		try {
			TibrvMsg rvMsg = new TibrvMsg();
			rvMsg.setSendSubject(topic);
			convertToRvMsg(message, rvMsg);
			transport.send(rvMsg);
		} catch (TibrvException ex) {
			throw new TransportException(ex);
		}
	}
	
	/**
	 * Publish message
	 * @param topic
	 * @param message
	 */
	public void publish(String topic, Message message) throws TransportException
	{
		if (message == null) {
			return;
		}
	}

	/**
	 * Publish message
	 * @param topic
	 * @param mapMessage
	 */
	public void publish(String topic, XMapMessage mapMessage) throws TransportException
	{
		if (topic == null || mapMessage == null) {
			return;
		}
		
		try {
			TibrvMsg rvMsg = convertMessage(mapMessage, new TibrvMsg());
			rvMsg.setSendSubject(topic);
			transport.send(rvMsg);
		} catch (TibrvException ex) {
			throw new TransportException(ex);
		}
	}
	
	/**
	 * Publish the message.
	 * @param topic Topic to publish to
	 * @param message This object must be a TibrvMsg.
	 */
	public void publish(String topic, Object message) throws TransportException
	{
		try {
			// A message that is not a TibrvMsg, or is null, fails here and is rethrown as a
			// TransportException.
			TibrvMsg rvMsg = (TibrvMsg)message;
			rvMsg.setSendSubject(topic);
			transport.send(rvMsg);
		} catch (Exception ex) {
			throw new TransportException(ex);
		}			
	}

	/**
	 * Returns a unique inbox topic.
	 */
	public String createInboxTopic() throws TransportException
	{
		try {
			return transport.createInbox();
		} catch (TibrvException ex) {
			throw new TransportException(ex);
		}
	}
	
	/**
	 * Removes the specified inbox topic. It does nothing.
	 * @param inboxTopic Inbox topic to remove
	 */
	public void removeInboxTopic(String inboxTopic) throws TransportException
	{
	}
	
	/**
	 * Returns null since the user transaction is not supported.
	 */
	public UserTransaction getUserTransaction()
	{
		return null;
	}

	/**
	 * Sends request
	 * @param topic
	 * @param replyTopic
	 * @param message
	 * @param listener
	 */
	public void sendRequest(String topic, String replyTopic, Node message, 
			ITransportMessageListener listener) throws TransportException
	{
		try {
			TibrvMsg rvMsg = new TibrvMsg();
			convertToRvMsg(message, rvMsg);
			rvMsg.setSendSubject(topic);
			rvMsg.setReplySubject(replyTopic);
			// Every call creates a new TibrvListener on replyTopic. It is destroyed after the
			// first reply.
			RvReplyCallback callback = new RvReplyCallback(listener);
			TibrvListener rvListener = 
				new TibrvListener(Tibrv.defaultQueue(), callback, transport, replyTopic, null);
			callback.rvListener = rvListener;
			rvMsg.setReplySubject(replyTopic);
			transport.send(rvMsg);
		} catch (TibrvException ex) {
			throw new TransportException(ex);
		}
	}
	
	/**
	 * Sends request and receives the reply on the specified listener using an available
	 * inbox topic
	 * @param topic Topic
	 * @param message Message to be sent
	 * @param listener Reply listener
	 */
	public void sendRequest(String topic, Node message, ITransportMessageListener listener)
		throws TransportException
	{
		// Each call allocates a fresh inbox, so replies to different requests do not share a
		// subject.
		sendRequest(topic, createInboxTopic(), message, listener);
	}
	
	/**
	 * Sends request
	 * @param topic
	 * @param replyTopic
	 * @param message
	 * @param listener
	 */
	public void sendRequest(String topic, String replyTopic, XMapMessage message, 
			ITransportMessageListener listener) throws TransportException
	{
		try {
			TibrvMsg rvMsg = new TibrvMsg();
			convertMessage(message, rvMsg);
			rvMsg.setSendSubject(topic);
			rvMsg.setReplySubject(replyTopic);
			// RvReplyCallback destroys its listener after the first reply, so each request gets
			// one reply delivered.
			RvReplyCallback callback = new RvReplyCallback(listener);
			TibrvListener rvListener = 
				new TibrvListener(Tibrv.defaultQueue(), callback, transport, replyTopic, null);
			callback.rvListener = rvListener;
			transport.send(rvMsg);
		} catch (TibrvException ex) {
			throw new TransportException(ex);
		}
	}
	
	/**
	 * Sends request and receives the reply on the specified listener using an available
	 * inbox topic
	 * @param Topic
	 * @param message Message to be sent
	 * @param listener Reply listener
	 */
	public void sendRequest(String topic, XMapMessage message, 
			ITransportMessageListener listener) throws TransportException
	{
		sendRequest(topic, createInboxTopic(), message, listener);
	}
	
	/**
	 * Sends request
	 * @param topic
	 * @param replyTopic
	 * @param message
	 * @param listener
	 * @param outboxTopic not used
	 */
	public void sendRequest(String topic, String replyTopic, Object message, 
			ITransportMessageListener listener, String outboxTopic)
	   throws TransportException
	{
		try {
			TibrvMsg rvMsg = (TibrvMsg)message;
			rvMsg.setSendSubject(topic);
			rvMsg.setReplySubject(replyTopic);
			RvReplyCallback callback = new RvReplyCallback(listener);
			TibrvListener rvListener = 
				new TibrvListener(Tibrv.defaultQueue(), callback, transport, replyTopic, null);
			callback.rvListener = rvListener;
			transport.send(rvMsg);
		} catch (TibrvException ex) {
			throw new TransportException(ex);
		}
	}
	
	/**
	 * Sends request and receives the reply on the specified listener using an available
	 * inbox topic
	 * @param Topic
	 * @param message Message to be sent
	 * @param listener Reply listener
	 */
	public void sendRequest(String topic, Object message, 
			ITransportMessageListener listener) throws TransportException
	{
		sendRequest(topic, createInboxTopic(), message, listener, null);
	}

	/**
	 * Sends request and waits and returns the reply message
	 * @param topic
	 * @param message
	 * @param timeout in milliseconds
	 */
	public XMapMessage sendRequest(String topic, XMapMessage message, long timeoutInMiliSec) 
	   throws TransportException
	{
		if (message == null) {
			return null;
		}
		
		XMapMessage replyMessage = null;
		try {
			TibrvMsg rvMsg = new TibrvMsg();
			rvMsg.setSendSubject(topic);
			convertMessage(message, rvMsg);
			// The timeout is converted to seconds: 2500 ms gives 2.5 s.
			TibrvMsg replyRvMsg = transport.sendRequest(rvMsg, timeoutInMiliSec / 1000.0);
			if (replyRvMsg == null) {
				return null;
			}
			replyMessage = new XMapMessage();
			convertMessage(replyRvMsg, replyMessage);
		} catch (TibrvException ex) {
			throw new TransportException(ex);
		}
		return replyMessage;
	}

	/**
	 * Sends request and waits and returns the reply message
	 * @param topic
	 * @param message
	 * @param messageType Message type of message. This is a dummy parameter for
	 *        other TransportSerivce subclasses. It is not used.
	 * @param returnType not used
	 * @param timeoutInMilliSec
	 */
	public Object execute(String topic, Object message, short messageType, short returnType, long timeoutInMilliSec) 
	   throws TransportException
	{
		if (message == null) {
			return null;
		}
		
		TibrvMsg replyRvMsg = null;
		try {
			TibrvMsg rvMsg = (TibrvMsg)message;
			rvMsg.setSendSubject(topic);
			// Seconds, as in the XMapMessage overload.
			replyRvMsg = transport.sendRequest(rvMsg, timeoutInMilliSec / 1000.0);
		} catch (TibrvException ex) {
			throw new TransportException(ex);
		}
		return replyRvMsg;		
	}

	
	/**
	 * Sends request and waits and returns the reply message
	 * @param topic
	 * @param message
	 */
	public Object sendRequest(String topic, Object message, long timeoutInMilliSec, String inboxTopic) 
	   throws TransportException
	{
		if (message == null) {
			return null;
		}
		
		TibrvMsg replyRvMsg = null;
		try {
			TibrvMsg rvMsg = (TibrvMsg)message;
			rvMsg.setSendSubject(topic);
			// Seconds, as above; inboxTopic is not used, so the reply subject is whatever the
			// transport supplies.
			replyRvMsg = transport.sendRequest(rvMsg, timeoutInMilliSec / 1000.0);
		} catch (TibrvException ex) {
			throw new TransportException(ex);
		}
		return replyRvMsg;		
	}

	/**
	 * Adds subscription listener.
	 * @param listener
	 */
	public void addSubscriptionListener(ITransportMessageListener listener)
	{
		if (listener == null) {
			return;
		}
		synchronized (subscriptionListenerList) {
			subscriptionListenerList.add(listener);
			// The array is rebuilt as a snapshot after each change, so readers of
			// subscriptionListeners never see a partly updated list.
			subscriptionListeners = (ITransportMessageListener[])subscriptionListenerList.toArray(new ITransportMessageListener[0]);
		}
	}

	/**
	 * Removes subscription listener.
	 * @param listener Listener to remove
	 */
	public void removeSubscriptionListener(ITransportMessageListener listener)
	{
		if (listener == null) {
			return;
		}
		synchronized (subscriptionListenerList) {
			subscriptionListenerList.remove(listener);
			subscriptionListeners = (ITransportMessageListener[])subscriptionListenerList.toArray(new ITransportMessageListener[0]);
		}
	}
	
	/**
	 * Does nothing.
	 * @param topic
	 */
	public void subscribe(String topic)
	{
	}
	
    /**
	 * Subscribes the given topic
	 * @param topic The absolute topic name of the topic to subscribe to.
	 * @param listener Message listener to add
	 */
	public void subscribe(String topic, ITransportMessageListener listener)
	   throws TransportException
	{
		// Subscriptions are reference counted per topic. A repeat subscribe only raises the count
		// and keeps the first listener, so a different listener passed later never receives
		// messages.
		RvCallback callback = (RvCallback)callbackMap.get(topic);
		if (callback != null) {
			callback.incrementSubscriptionCount();
			if (debug) System.out.println("Subscribed (Virtual +" + callback.getSubscriptionCount()
					+ "): " + topic);
			return;
		}
		if (debug) System.out.println("Subscribed (Real): " + topic);
		
		callback = new RvCallback(listener);
		callback.incrementSubscriptionCount();
		TibrvListener rvListener = null;
		try {
			rvListener = new TibrvListener(Tibrv.defaultQueue(), callback, transport, topic, null);
		} catch (TibrvException ex) {
			throw new TransportException("Failed to create the default TibrvListener.\n" + ex.getMessage());
		}
		callback.rvListener = rvListener;
		callbackMap.put(topic, callback);
	}
	
	/**
	 * Unsubscribes the given topic
	 * @param topic The absolute topic name of the topic to unsubscribe from.
	 */
	public void unsubscribe(String topic) throws TransportException
	{
		RvCallback callback = (RvCallback)callbackMap.get(topic);
		if (callback == null) {
			return;
		}
		// The TibrvListener is destroyed only when the count reaches zero. Earlier calls just
		// lower it. An unknown topic is ignored.
		callback.decrementSubscriptionCount();
		if (callback.getSubscriptionCount() <= 0) {
			callbackMap.remove(topic);
			callback.rvListener.destroy();
		}
		if (debug) {
			if (callback.getSubscriptionCount() > 0) {
				System.out.println("Unsubscribed (Virtual +" + callback.getSubscriptionCount()
						+ "): " + topic);				
			}
			else {
				System.out.println("Unsubscribed (Real): " + topic);
			}
		}
	}

	public static XMapMessage convertMessage(TibrvMsg fromRvMsg, XMapMessage toMapMessage) 
	   throws TransportException
	{
		try {
			int count = fromRvMsg.getNumFields();
			for (int i = 0; i < count; i++) {
				TibrvMsgField field = fromRvMsg.getFieldByIndex(i);
				Datum datum;
				// Each field keeps its name and position. Nested messages are converted depth
				// first.
				if (field.type == TibrvMsg.MSG) {
					XMapMessage mapMessage = new XMapMessage();
					convertMessage((TibrvMsg)field.data, mapMessage);
					// Nested messages are tagged with type 2. The reverse conversion reads type 2
					// as an XMapMessage, so both methods must use the same code.
					datum = new Datum(field.name, mapMessage, Datum.TYPE_MAP_MESSAGE);
				}
				else {
					datum = new Datum(field.name, field.data);
				}
				toMapMessage.addValue(datum);
			}
		} catch (TibrvException ex) {
			throw new TransportException(ex);
		}
		return toMapMessage;
	} 
	
	public static TibrvMsg convertMessage(XMapMessage fromMapMessage, TibrvMsg toRvMsg) 
	   throws TransportException
	{
		Datum data[] = fromMapMessage.getAllData();
		try {
			for (int i = 0; i < data.length; i++) {
				Datum datum = data[i];
				// Type 2 values are converted recursively into nested TibrvMsg fields. All other
				// values are added as they are.
				if (datum.getType() == Datum.TYPE_MAP_MESSAGE) {
					TibrvMsg rvMsg = new TibrvMsg();
					convertMessage((XMapMessage)datum.getValue(), rvMsg);
					toRvMsg.add(datum.getName(), rvMsg);
				} else {
					toRvMsg.add(datum.getName(), datum.getValue());
				}
			}
		} catch (TibrvException ex) {
			throw new TransportException(ex);
		}
		return toRvMsg;
	} 
	
    private class RvCallback implements TibrvMsgCallback
    {
    	String topic;
    	ITransportMessageListener messageListener;
    	TibrvListener rvListener;
    	int subscriptionCount = 0;
    	
    	RvCallback(ITransportMessageListener messageListener)
    	{
    		this(messageListener, null);
    	}
    	
		RvCallback(ITransportMessageListener messageListener, TibrvListener rvListener)
		{
			this.messageListener = messageListener;
			this.rvListener = rvListener;
		}

		public void onMsg(TibrvListener listener, TibrvMsg msg)
		{
			// The subject the message was sent on is reported, not the subject the listener
			// subscribed to.
			String topic = msg.getSendSubject();
			String reply = msg.getReplySubject();
			messageListener.messageReceived(topic, reply, msg);			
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
    
    public synchronized void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		if (enabled == true) {
			// A thread is started only when none exists, so repeated calls never run two dispatch
			// loops.
			if (thread == null) {
				startDispatchThread();
			}
		}
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
    private class RvReplyCallback extends RvCallback
    {
		RvReplyCallback(ITransportMessageListener messageListener)
		{
			super(messageListener);
		}

		public void onMsg(TibrvListener listener, TibrvMsg msg)
		{
			super.onMsg(listener, msg);
			// The listener is destroyed after the first message, so a repeated request must
			// register a new callback.
			rvListener.destroy();
		}
	}

}
