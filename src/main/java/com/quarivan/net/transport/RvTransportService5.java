package com.quarivan.net.transport;

import COM.TIBCO.rv.RvDataCallback;
import COM.TIBCO.rv.RvException;
import COM.TIBCO.rv.RvListener;
import COM.TIBCO.rv.RvMsg;
import COM.TIBCO.rv.RvSender;
import COM.TIBCO.rv.RvSession;

import com.quarivan.message.XMapMessage;

import java.util.HashMap;

import javax.jms.Message;
import javax.transaction.UserTransaction;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RvTransportService5 implements ITransportService
{
    private RvSession session;
    private HashMap callbackMap = new HashMap(50, 0.75F);
    
	/**
	 * Constructor using remote broker host name.
	 * @param service eg. "8024" (See Rvrd -service)
	 * @param network
	 */
	public RvTransportService5(String service, String network) throws TransportException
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
	public RvTransportService5(String service, String network, String localHost) throws TransportException
	{
        try {
            session = new RvSession(service, network, localHost);
        } catch (RvException ex) {
        	ex.printStackTrace();
            throw new TransportException(ex.getMessage());
        }
	}
	
	public RvTransportService5(String hostname, int port) throws TransportException
	{
		try {
			session = new RvSession(hostname, port);
		} catch (RvException ex) {
			ex.printStackTrace();
			throw new TransportException(ex.getMessage());
		}
	}

	public RvTransportService5(String hostname) throws TransportException
	{
		try {
			session = new RvSession(hostname);
		} catch (RvException ex) {
			throw new TransportException(ex.getMessage());
		}
	}

	/**
	 * terminate the RvSession. Terminated session cannot be used. A new
	 * object must be created in order to establish a connection.
	 */
	public void terminate() throws TransportException
	{
		try {
			// After term the session cannot be reused. A new service object is required.
			session.term();
		} catch (RvException ex) {
			throw new TransportException(ex.getMessage());
		}
	}

	/**
	 * Converts fromXmlNode to RvMsg. 
	 * @param node
	 */
	public static void convertToRvMsg(Node node, RvMsg nodeMsg)
	{
		if (node == null || nodeMsg == null) {
			return;
		}
	
		// Convert attributes to RvMsg
		NamedNodeMap nodeMap = node.getAttributes();
		if (nodeMap != null && nodeMap.getLength() > 0) {
			for (int i = 0; i < nodeMap.getLength(); i++) {
				Node attr = nodeMap.item(i);
				nodeMsg.append(attr.getNodeName(), attr.getNodeValue());
			}
		}

		// Convert child nodes to RvMsg
		NodeList nodeList = node.getChildNodes();
		if (nodeList != null && nodeList.getLength() > 0) {
			for (int i = 0; i < nodeList.getLength(); i++) {
				RvMsg childMsg = new RvMsg();
				Node childNode = nodeList.item(i);
				convertToRvMsg(childNode, childMsg);
				
				NamedNodeMap nnm = childNode.getAttributes();
				// Loose text nodes and empty elements are dropped; an element holding only text,
				// such as <b>5</b>, is appended as a string field "b".
				if (childNode.getNodeType() == Node.ELEMENT_NODE && (nnm == null || nnm.getLength() == 0)
						&& childNode.getChildNodes().getLength() == 1
						&& childNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
					nodeMsg.append(childNode.getNodeName(), childNode.getFirstChild().getNodeValue());
				}
				else if (childNode.hasChildNodes() || (nnm != null && nnm.getLength() > 0)) {
					// The child has attributes and/or additional children.
					// Add it as a node.
					nodeMsg.append(childNode.getNodeName(), childMsg);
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
	}
	
	/**
	 * Returns true if this service is valid, false otherwise.
	 */
	public boolean isValid()
	{
		return session.isValid();
	}

	/**
	 * Publishes message
	 * @param subject
	 * @param message
	 */
	public void publish(String subject, Node message) throws TransportException
	{
		if (message == null) {
			return;
		}

		try {
			// A new sender is created for each publish. A failure is rethrown with only the
			// exception message.
			RvSender sender = session.newSender(subject);
			RvMsg rvMsg = new RvMsg();
			convertToRvMsg(message, rvMsg);
			sender.send(rvMsg);
		} catch (RvException ex) {
			throw new TransportException(ex.getMessage());
		}
	}
	
	/**
	 * Does nothing in the RV5 implementation.
	 * @param subject
	 * @param message
	 */
	public void publish(String subject, Message message) throws TransportException
	{
		if (message == null) {
			return;
		}
	}

	/**
	 * Does nothing in the RV5 implementation.
	 * @param topic
	 * @param mapMessage
	 */
	public void publish(String topic, XMapMessage mapMessage) throws TransportException
	{
	}
	
	/**
	 * Does nothing in the RV5 implementation.
	 * @param subject
	 * @param message
	 */
	public void publish(String subject, Object message) throws TransportException
	{
		if (message == null) {
			return;
		}
	}

	/**
	 * Returns a unique inbox topic. Returns null in the RV5 implementation.
	 */
	public String createInboxTopic() throws TransportException
	{
		return null;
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
	 * @param subject
	 * @param replySubject
	 * @param message
	 * @param listener
	 */
	public void sendRequest(String subject, String replySubject, Node message, 
			ITransportMessageListener listener) throws TransportException
	{
		try {
			RvSender sender = session.newSender(subject);
			RvMsg rvMsg = new RvMsg();
			convertToRvMsg(message, rvMsg);
			// Reply callbacks are cached per listener, so all requests with the same listener
			// share one callback. replySubject is not used; RV5 supplies its own reply route.
			RvCallback callback = (RvCallback)callbackMap.get(listener);
			if (callback == null) {
				callback = new RvCallback(listener);
				callbackMap.put(listener, callback);
			}
			sender.sendRequest(rvMsg, callback);
		} catch (RvException ex) {
			throw new TransportException(ex.getMessage());
		}
	}
	
	/**
	 * Sends request and receives the reply on the specified listener using an available
	 * inbox topic
	 * @param topic Subject
	 * @param message Message to be sent
	 * @param listener Reply listener
	 */
	public void sendRequest(String topic, Node message, ITransportMessageListener listener) 
	   throws TransportException
	{
		// createInboxTopic returns null here, and the three-argument overload ignores the reply
		// subject anyway.
		sendRequest(topic, createInboxTopic(), message, listener);
	}
	
	/**
	 * Not implemented in RV5.
	 */
	public void sendRequest(String subject, String replySubject, XMapMessage message, 
			ITransportMessageListener listener) throws TransportException
	{
	}
	
	/**
	 * Not implemented in RV5.
	 */
	public void sendRequest(String subject, String replySubject, Object message, 
			ITransportMessageListener listener, String outboxTopic) throws TransportException
	{
	}
	
	/**
	 * Not implemented in RV5.
	 */
	public XMapMessage sendRequest(String topic, XMapMessage message, long timeoutInMiliSec) 
			throws TransportException
	{
		return null;
	}

	/**
	 * NOT IMPLEMENTED IN RV5
	 */
	public Object sendRequest(String topic, Object requestMessage, long timeoutInMiliSec, String inboxTopic) 
			throws TransportException
	{
		return null;
	}

	/**
	 * WARNING: The specified listener cannot be null in RV5 implemenation.
	 */
	public void subscribe(String subject, ITransportMessageListener listener)
			throws TransportException
	{
		// We must use a different callback because RV5 callback calls
		// onData(String subject, RvSender sender, Object data, RvListener receiver).
		// If user passes in the same ITransportMessageListener instance in multiple
		// cases, the messageReceived() method must know exactly for what subject the
		// data is intended for.
		RvCallback callback = (RvCallback)callbackMap.remove(subject);
		// A repeat subscribe removes the previous RvListener and uses the new listener.
		if (callback != null && callback.rvListener != null) {
			callback.rvListener.remove();
		}
		callback = new RvCallback(listener);
		try {
			callback.rvListener = session.newListener(subject, callback);
			callbackMap.put(subject, callback);
			System.out.println("Subscribed (RV): " + subject);
		} catch (RvException ex) {
			throw new TransportException(ex.toString());
		}
	}
    
    /**
     * WARNING: Requires a valid ITransportMessageListener or this method will fail.
     * The callback is shared per listener.
     */
    public void subscribe2(String subject, ITransportMessageListener listener)
      throws TransportException
    {
        // One callback is shared per listener object. Every subject subscribed with that listener
        // is delivered through it.
        RvCallback callback = (RvCallback)callbackMap.get(listener);
        if (callback == null) {
            callback = new RvCallback(listener);
            callbackMap.put(listener, callback);
        }
        try {
            session.newListener(subject, callback);
        } catch (RvException ex) {
            throw new TransportException(ex.toString());
        }
    }
    
	/**
	 * Removes the listener registered for the subject by subscribe().
	 */
	public void unsubscribe(String subject) throws TransportException
	{
		RvCallback callback = (RvCallback)callbackMap.remove(subject);
		if (callback == null) {
			return;
		}
		// Only the listener stored by subscribe() is removed. Listeners created by subscribe2 have
		// no handle kept and stay active.
		callback.rvListener.remove();
	}
	
	class RvCallback implements RvDataCallback
	{
		String subject;
		ITransportMessageListener messageListener;

		/**
		 * Rv Listener. This is used for unsuscribing.
		 */
		RvListener rvListener;

		RvCallback(ITransportMessageListener messageListener)
		{
			this.messageListener = messageListener;
		}

		public void onData(String subject, RvSender sender, Object data, RvListener receiver)
		{
			String replySubject = null;
			// With no sender there is no reply subject, so the listener receives null.
			if (sender != null) {
				replySubject = sender.replySubject();
			}
			// The listener's own subject is reported, not the onData subject argument. The reply
			// subject is null when there is no sender.
			messageListener.messageReceived(receiver.subject(), replySubject, data);
		}
		
	}
}
