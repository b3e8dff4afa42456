package com.quarivan.services.message;

import com.quarivan.message.MRL;
import com.quarivan.message.MalformedMRLException;
import com.quarivan.message.query.IReplyMessageListener;
import com.quarivan.net.transport.ITransportService;
import com.quarivan.net.transport.TransportException;

/**
 * Contract for sending, receiving and converting messages over an ITransportService, configured by
 * a MessageSchema. Raw messages are typed as Object because each adapter defines its own message
 * type.
 */
public interface IMessageAdapter
{

	/**
	  Sets the message schema.
	  @param schema The schema to use.
	*/
	public void setSchema(MessageSchema schema);

	/**
	 Initializes the adapter.
	 @param mrl MRL for underlying network transport initialization
	*/
	public void init(MRL mrl) throws TransportException;

	/**
	 * Sends a raw message using the specified destination MRL.
	 * <p>
	 * @param request The request including request and reply modes
	 * @param mrl The destination MRL
	 * @param rawMessage The type-specific message
	 * @param replyMessageListener The message listener for reply messages
	 * @param topic Topic name
	 */
	public void execute(Object request, MRL mrl, Object rawMessage,
	                    IReplyMessageListener replyMessageListener, String topic)
		throws TransportException, MalformedMRLException;
	
	
	/**
	 * Receives a raw message from the specified destination.
	 * @param mrl The destination MRL
	 * @param rawMessage The type-specific message
	 * @param timeoutInMsec The timeout value in milliseconds
	 * @param topic Topic name
	 */
	public Object receive(MRL mrl, Object rawMessage, long timeoutInMsec, String topic)
		throws TransportException;
	
	
    /**
     * Returns the underlying transport service.
     */
	public ITransportService getTransportService();
	
	
    /**
     * Returns the message listener.
     */
	public IMessageListener getMessageListener();

	/**
	 * Sets the listener that receives reply messages.
	 */
	public void setReplyMessageListener(IReplyMessageListener replyListener);
	
	
	/**
	 * Converts the source message to another message type.
	 * 
	 * @param mrl
	 *            The message's MRL
	 * @param fromMessageType
	 *            The type of the source message
	 * @param sourceMessage
	 *            The message to convert
	 * @param containsJMSHeader
	 *            Whether the message contains a JMS header
	 */
	public Object convertMessage(MRL mrl, Object fromMessageType, Object sourceMessage, boolean containsJMSHeader);


	/**
	 * Converts the specified XMapMessage to the raw message type.
	 * 
	 * @param mrl The message's MRL
	 * @param xmapMsg The XMapMessage to convert
	 * @return The raw message
	 */
    public Object convertToRawMessageType(MRL mrl, Object xmapMsg);
    
	
	/**
	 * Starts or stops delivery of messages for the given topic name. Transport failures are thrown
	 * as TransportException.
	 */
	public void subscribe(String topic) throws TransportException;
	public void unsubscribe(String topic) throws TransportException;

}
