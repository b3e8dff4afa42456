package com.quarivan.services.message.adapters;

import com.quarivan.message.MRL;
import com.quarivan.message.query.IReplyMessageListener;
import com.quarivan.net.transport.ITransportService;
import com.quarivan.net.transport.TransportException;
import com.quarivan.services.message.IMessageAdapter;
import com.quarivan.services.message.IMessageListener;
import com.quarivan.services.message.MessageSchema;
import com.quarivan.services.message.listeners.MessageListenerImpl;
import com.quarivan.services.message.listeners.QueryMessageListenerImpl;

/**
 * Holds the transport, schema and listener shared by adapters. The conversion methods throw unless
 * a subclass overrides them.
 */
public abstract class AbstractMessageAdapter implements IMessageAdapter {

	
	/**
	 * Transport service configured to execute requests.
	 */
	protected ITransportService transportService = null;
	
	/**
	 * Message Schema
	 */
	protected MessageSchema schema;
	
	/**
	 * Message listener
	 */
	protected IMessageListener messageListener;

	protected boolean debug = false;

	/**
	 * Constructs a new AbstractMessageAdapter object.
	 */
	public AbstractMessageAdapter()
	{
		this (null);
	}

	/**
	 * Constructs a new AbstractMessageAdapter object with the specified message listener.
	 * A default listener is created if the specified listener is null.
	 */
	public AbstractMessageAdapter(IMessageListener messageListener)
	{
		if (messageListener == null)
		{
			// The default listener is bound to this adapter, so the listener is never null after
			// construction.
			this.messageListener = new MessageListenerImpl(this);
		}
		else
		{
			this.messageListener = messageListener;
		}
	}


	/**
	 * Initializes the adapter. Enables debugging if the debugEnabled
	 * property of the MRL context is "true".
	 * @param mrl MRL identifying the message context.
	 */
	@Override
	public void init(MRL mrl) throws TransportException
	{
		// setSchema() must be called first. Debugging is enabled only when debugEnabled equals
		// "true" in any case; any other value or no value disables it.
		MessageSchema.DBMessagePartition databasePartition = schema.getDBMessagePartition(mrl.getContext());
		String value = databasePartition.getProperty("debugEnabled");
		debug = value == null ? false : value.equalsIgnoreCase("true");
	}
	
	/**
	 * Sends the specified message and receives the reply.
	 */
	@Override
	public abstract Object receive(MRL mrl, Object message, long timeoutInMilliSec, String inboxTopic) throws TransportException;
	
	
	/**
	 * Returns the transport service for sending messages. Returns null if
	 * not set.
	 */
	@Override
	public ITransportService getTransportService()
	{
		return this.transportService;
	}
	
	/**
	 * Sets the message schema.
	 * @param schema XML schema configured for the MRL
	 */
	@Override
	public void setSchema(MessageSchema schema)
	{
		this.schema = schema;
	}
	
	/**
	 * Sets the reply message listener.
	 * 
	 * @param replyListener Reply message listener
	 */
	@Override
	public void setReplyMessageListener(IReplyMessageListener replyListener) {
		
		// Convert the reply listener to a QueryMessageListenerImpl instance.
		this.messageListener = new QueryMessageListenerImpl(this, replyListener);
	}
	
	/**
	 * Returns the messageListener.
	 */
	@Override
	public IMessageListener getMessageListener() {
		return this.messageListener;
	}
	
	/**
	 * Converts specified message to a message containing a payload of transport data
	 * type or a specific data type defined by the adapter each of which is specified
	 * in the MessageContext. 

	 * @param mrl Message resource locator identifying MessageContext
	 * that defines conversion mappings.
	 * @param message Message object to be converted to the message object
	 * specified in the MessageContext.
	 * @param toDataObject Object type converted to. This is used by adapters
	 *            that use database schema or XML data objects which are not
	 *            hard-coded for field access.
	 * @param useReplyContext True to use reply context for conversion, false to use default context
	 */
	@Override
	public Object convertMessage(MRL mrl, Object message, Object toDataObject,
			boolean useReplyContext) {
		// Subclasses that convert messages must override this, as AbstractJMSAdapter does.
		throw new UnsupportedOperationException("Method convertMessage() not yet implemented.");
	}
	
	@Override
	public Object convertToRawMessageType(MRL mrl, Object message) {
		throw new UnsupportedOperationException("Method convertToRawMessageType() not yet implemented.");
	}
	
	/**
	 * Subscribes the specified topic.
	 * @param topic Topic name
	 */
	@Override
	public void subscribe(String topic) throws TransportException
	{
		// Without a transport service, subscribing does nothing and raises no error.
		if (transportService != null) {
			transportService.subscribe(topic, getMessageListener());
		}
	}
	
	/**
	 * Unsubscribes the specified topic.
	 * @param topic Topic name
	 * @exception TransportException Thrown if an exception occurs while
	 * unsubscribing the topic.
	 */
	@Override
	public void unsubscribe(String topic) throws TransportException
	{
		// Without a transport service, unsubscribing does nothing and raises no error.
		if (transportService != null) {
			transportService.unsubscribe(topic);
		}
	}	

}
