package com.quarivan.services.message.adapters;

import com.quarivan.message.MRL;
import com.quarivan.message.MalformedMRLException;
import com.quarivan.message.eventq.ISmartEventQueue;
import com.quarivan.message.query.IReplyMessageListener;
import com.quarivan.net.transport.TransportException;
import com.quarivan.services.message.IMessageListener;
import com.quarivan.services.message.MessageSchema;

/**
 * <code>SoapMessageAdapter</code> is a message adapter for SOAP messaging
 * services.
 * @see IMessageAdapter
 */
public class SoapMessageAdapter extends AbstractMessageAdapter
{
	/**
	 * Set through setSchema; convertMessage reads it only when the reply context is requested.
	 */
	private MessageSchema schema;

	public void init(MRL mrl) throws TransportException
	{

	}

	public void execute(Object executionID, MRL mrl, Object message, IReplyMessageListener replyListener,
						String outboxTopic) throws TransportException, MalformedMRLException
	{

	}

	public Object receive(MRL mrl, Object message, long timeoutInMilliSec, String inboxTopic) throws TransportException
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quarivan.services.message.IMessageAdapter#convertMessage(com.quarivan.message.MRL,
	 *      java.lang.Object, java.lang.Object, boolean)
	 */
	public Object convertMessage(MRL mrl, Object message, Object toDataObject, boolean useReplyContext)
	{
		short conversionType;
		String context = mrl.getContext();
		if (useReplyContext) {
			// The partition for the request context supplies both the reply context name and the
			// fallback conversion type.
			MessageSchema.MessagePartition messagePartition = schema.getMessagePartition(context);
			String replyContext = messagePartition.getReplyContextName();
			if (replyContext == null) {
				// No reply context is defined. Use default message part type.
				conversionType = messagePartition.getConversionType();
			} else {
				// From here on the conversion type comes from the reply partition, not the request
				// partition.
				context = replyContext; // use the reply context instead
				MessageSchema.MessagePartition replyMessagePartition = schema.getMessagePartition(context);
				conversionType = replyMessagePartition.getConversionType();
			}
		} else {
			// Not a reply context. Use the MRL's conversion type.
			context = mrl.getContext();
			// Outside replies the MRL's own conversion type is used and the schema is never
			// consulted.
			conversionType = mrl.getConversionType();
		}
		// Every conversion type currently passes the message through unchanged.
		switch(conversionType) {
		// The conversion type only selects a branch, and every branch returns the input object
		// itself.
		case MRL.CT_NO_CONVERSION:
			return message;

		case MRL.CT_QUARIVAN_XMAP_MESSAGE:
		case MRL.CT_XML_NODE:
			return message;

		case MRL.CT_JMS_MESSAGE:
			return message;

		default:
			return message;
		}
	}
	
	public Object convertToRawMessageType(MRL mrl, Object message)
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quarivan.services.message.IMessageAdapter#setSchema(com.quarivan.services.message.MessageSchema)
	 */
	public void setSchema(MessageSchema schema)
	{
		this.schema = schema;
	}

	public IMessageListener getMessageListener()
	{
		return null;
	}

	public void setEventQueue(ISmartEventQueue queue)
	{

	}

	public void setReplyMessageListener(IReplyMessageListener replyListener)
	{

	}

}
