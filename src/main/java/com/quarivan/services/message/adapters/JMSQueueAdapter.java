package com.quarivan.services.message.adapters;

import com.quarivan.message.MRL;
import com.quarivan.net.transport.ApacheJMSQueueTransportService;
import com.quarivan.net.transport.JMSQueueTransportService;
import com.quarivan.net.transport.SunJMSQueueTransportService;
import com.quarivan.net.transport.TransportException;
import com.quarivan.net.transport.WebLogicJMSQueueTransportService;
import com.quarivan.services.message.MessageSchema;

import javax.jms.DeliveryMode;
import javax.jms.Message;
import javax.jms.Session;

/**
 * JMSQueueAdapter is a message adapter that directly interfaces with JMS queues,
 * sending and receiving messages.
 */
public class JMSQueueAdapter extends AbstractJMSAdapter
{
	public JMSQueueAdapter()
	{
	}

	/*
	 * Initializes the adapter. The following properties are read from the configuration document:
	 * connection.factory JNDI name of the JMS connection factory (required),
	 * transaction.name JNDI name of the UserTransaction (optional),
	 * queue.transport "apache" (ActiveMQ connection factory on the MRL's root locator),
	 * "weblogic" or "sun" (host and port from the MRL); any other value or none uses plain JMS
	 * through JNDI.
	 */
	public void init(MRL mrl) throws TransportException
	{
		super.init(mrl);
		try
		{
			MessageSchema.MessagePartition partition = schema.getMessagePartition(mrl.getContext());
			String factoryName = partition.getProperty("connection.factory");
			if (factoryName == null)
			{
				throw new TransportException("connection.factory undefined. Please set this property in the configuration XML file.");
			}
			String transactionName = partition.getProperty("transaction.name");
			String transport = partition.getProperty("queue.transport");
			int ack = Session.AUTO_ACKNOWLEDGE;
			int deliveryMode = DeliveryMode.NON_PERSISTENT;
			int priority = Message.DEFAULT_PRIORITY;
			long timeToLive = Message.DEFAULT_TIME_TO_LIVE;
			if ("apache".equals(transport))
			{
				transportService = new ApacheJMSQueueTransportService(this, mrl, factoryName, ack, transactionName, deliveryMode, priority, null, timeToLive);
			}
			else if ("weblogic".equals(transport))
			{
				transportService = new WebLogicJMSQueueTransportService(this, factoryName, ack, transactionName, deliveryMode, priority, null, timeToLive);
			}
			else if ("sun".equals(transport))
			{
				transportService = new SunJMSQueueTransportService(this, factoryName, ack, transactionName, deliveryMode, priority, null, timeToLive, mrl.getHost(), mrl.getPortNumber());
			}
			else
			{
				transportService = new JMSQueueTransportService(this, factoryName, ack, transactionName, deliveryMode, priority, null, timeToLive);
			}
		}
		catch (Exception ex)
		{
			throw new TransportException(ex);
		}
	}
}
