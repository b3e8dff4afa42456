package com.quarivan.services.message.adapters;

import com.quarivan.message.XMapMessage;
import com.quarivan.net.transport.TransportException;
import com.quarivan.util.MessageConverter;

import javax.jms.JMSException;
import javax.jms.MapMessage;

import org.w3c.dom.Node;

/**
 * AdapterMessageConverter gives the adapters the conversions of
 * <code>com.quarivan.util.MessageConverter</code>, reporting JMS errors as
 * TransportException. The first argument is the calling adapter; it may be null.
 */
public class AdapterMessageConverter extends MessageConverter
{
	public static Node convertJMS2XMLMessage(Object adapter, MapMessage fromJMSMessage) throws TransportException
	{
		return convertJMS2XMLMessage(adapter, fromJMSMessage, null);
	}

	public static Node convertJMS2XMLMessage(Object adapter, MapMessage fromJMSMessage, Node toXMLMessage) throws TransportException
	{
		try {
			return convertJMS2XMLMessage(fromJMSMessage, toXMLMessage);
		} catch (JMSException ex) {
			throw new TransportException(ex);
		}
	}

	public static XMapMessage convertJMS2XMapMessage(Object adapter, MapMessage fromJMSMessage, XMapMessage toMapMessage) throws TransportException
	{
		try {
			return convertJMS2XMapMessage(fromJMSMessage, toMapMessage);
		} catch (JMSException ex) {
			throw new TransportException(ex);
		}
	}
}
