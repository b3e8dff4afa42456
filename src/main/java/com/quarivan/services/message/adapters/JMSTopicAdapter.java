package com.quarivan.services.message.adapters;

import com.quarivan.message.MRL;
import com.quarivan.message.MalformedMRLException;
import com.quarivan.message.query.IReplyMessageListener;
import com.quarivan.net.transport.JMSTopicTransportService;
import com.quarivan.net.transport.TransportException;
import com.quarivan.services.message.MessageSchema;

/**
 * JMSTopicAdapter is a message adapter that directly interfaces with JMS Topic,
 * sending and receiving messages.
 * 
 */
public class JMSTopicAdapter extends AbstractJMSAdapter
{
	public JMSTopicAdapter()
	{
	}
	
	/*
	 * Initializes the adapter. The following properties must be defined in the
	 * configuration document: connection.factory JMS connection factory class
	 * name.
	 * 
	 */
	public void init(MRL mrl) throws TransportException
	{
		// The base initialization runs first; the partition lookup below reads the schema field.
		super.init(mrl);
		try
		{
			MessageSchema.MessagePartition partition = schema.getMessagePartition(mrl.getContext());
			String jmsFactoryClass = partition.getProperty("connection.factory");
			// Without a factory class name no transport service is created, so init fails here.
			if (jmsFactoryClass == null)
			{
				throw new TransportException("connection.factory undefined. Please set this property in the configuration XML file.");
			}	
			transportService = new JMSTopicTransportService(this, jmsFactoryClass);
		}
		catch (Exception ex)
		{
			throw new TransportException(ex);
		}
	}

	@Override
	public void execute(Object executionID, MRL mrl, Object message, IReplyMessageListener replyListener, String outboxTopic) throws TransportException, MalformedMRLException
	{
	}
}
