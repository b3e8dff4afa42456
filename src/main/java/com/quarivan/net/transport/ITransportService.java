package com.quarivan.net.transport;

import com.quarivan.message.XMapMessage;

import javax.jms.Message;
import javax.transaction.UserTransaction;

import org.w3c.dom.Node;

/**
 * ITransportService provides the reference APIs for vendor-specific
 * Message Oriented Middleware (MOM) transport modules implementation.
 * Each vendor module must provide the implementation of this interface. 
 *
 */
public interface ITransportService
{
	/**
	 * Query request type. Value is set to "QUERY".
	 */
	public final static String SQL_QUERY = "QUERY";
	
	/**
	 * Update request type. Value is set to "UPDATE".
	 */
	public final static String SQL_UPDATE = "UPDATE";

	/**
	 * Terminates the transport session. Once terminated, the transport service
	 * instance can no longer be used and needs to be instantiated again.
	 * @throws TransportException
	 */
	public void terminate() throws TransportException;

	/**
	 * Tests validity of the transport service session.
	 * @return Returns true if valid (alive). False if terminated.
	 */
	public boolean isValid();

	/**
	 * Publishes a message to the specified topic.
	 * @param topic
	 * @param message
	 * @throws TransportException
	 */
	public void publish(String topic, Node message) throws TransportException;

	/**
	 * Publishes a message to the specified topic.
	 * @param topic
	 * @param message
	 * @throws TransportException
	 */
	public void publish(String topic, Message message) throws TransportException;

	/**
	 * Publishes an XMapMessage to the specified topic.
	 * @param topic
	 * @param message
	 * @throws TransportException
	 */
	public void publish(String topic, XMapMessage message) throws TransportException;

	/**
	 * Publishes a message to the specified topic whose class type differs according
	 * to the vendor implementation.
	 * @param topic
	 * @param message
	 * @throws TransportException
	 */
	public void publish(String topic, Object message) throws TransportException;

	/**
	 * Creates a topic that can be used for receiving reply messages. It is a convenience method. 
	 * Applications may instead use publish() and subscribe() method to create a
	 * topic to receive reply messages.
	 * @throws TransportException
	 */
	public String createInboxTopic() throws TransportException;

	/**
	 * Removes an inbox topic.
	 * @param inboxTopic
	 * @throws TransportException
	 */
	public void removeInboxTopic(String inboxTopic) throws TransportException;

	/**
	 * Returns the transaction controller if one is available.  This method should be called after
	 * sendRequest().
	 * @return UserTransaction object
	 * @see sendRequest(String, XMapMessage, ITransportMessageListener) 
	 * @see sendRequest(String, String, XMapMessage, ITransportMessageListener)
	 */
	public UserTransaction getUserTransaction();

	/**
	 * Sends a request message to server with an optional reply topic to
	 * receive reply messages.
	 * @param topic
	 * @param replyTopic the topic to receive reply messages from server.
	 * @param message
	 * @param messageListener
	 * @throws TransportException
	 */
	public void sendRequest(String topic, String replyTopic, Node message, ITransportMessageListener messageListener)
			throws TransportException;

    /**
     * Sends a request message to server with a reply topic to receive
     * reply messages.
     * @param topic
     * @param replyTopic
     * @param message
     * @param messageListener
     * @throws TransportException
     */
    public void sendRequest(String topic, String replyTopic, XMapMessage message, ITransportMessageListener messageListener)
            throws TransportException;

    /**
     * Sends a request message to server with an optional outbox topic to
     * receive reply messages.
     * @param topic
     * @param replyTopic the topic to receive reply messages from server.
     * @param message
     * @param messageListener
     * @param outboxTopic
     * @throws TransportException
     */
    public void sendRequest(String topic, String replyTopic, Object message, ITransportMessageListener messageListener, 
    		String outboxTopic) throws TransportException;

	/**
	 * Sends a request that waits for a reply until either a message is
	 * received or the specified timeout expires.
	 * @param topic
	 * @param message
	 * @param timeoutInMilliSec
	 * @param outboxTopic
	 * @return reply message
	 * @throws TransportException
	 */
	public Object sendRequest(String topic, Object message, long timeoutInMilliSec, String outboxTopic)
			throws TransportException;

	/**
	 * Subscribes to the specified topic.
	 * @param topic
	 * @param messageListener
	 * @throws TransportException
	 */
	public void subscribe(String topic, ITransportMessageListener messageListener) throws TransportException;

	/**
	 * Unsubscribes to the specified topic. No action is taken if the specified
	 * 'topic' does not exist.
	 * @param topic
	 * @throws TransportException
	 */
	public void unsubscribe(String topic) throws TransportException;
}
