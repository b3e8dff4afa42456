/*
 * Publishes map messages through a message manager found by name at construction. Each publish
 * resolves an MRL for the group and source pair, creating it once through the manager and caching
 * it, then hands the message to the manager with this publisher as sender.
 */
package com.quarivan.message.pubsub.impl;

import com.quarivan.message.MRL;
import com.quarivan.message.MalformedMRLException;
import com.quarivan.message.XMapMessage;
import com.quarivan.message.pubsub.IPublisher;
import com.quarivan.services.IMessageManager;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;

import java.util.HashMap;

import javax.jms.Message;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.w3c.dom.Node;

public class PublisherImpl implements IPublisher
{
	private IMessageManager messageManager;
	/**
	 * Holds one MRL per distinct group and source pair; entries are never removed.
	 */
	private HashMap mrlMap = new HashMap(50, 0.8f);
		
	public PublisherImpl()
	{		
		try
		{
			InitialContext initial = NamingService.getInitialContext();
			// A failed lookup is printed, and construction then fails.
			messageManager = (IMessageManager)initial.lookup(IServiceNames.SVC_MESSAGE_MANAGER);
		}
		catch (NamingException ex)
		{
			ex.printStackTrace();
			throw new RuntimeException("Message manager lookup failed", ex);
		}
	}
	
	public void publish(String messageGroupID, String securityID, Object obj, String sourceID)
	{
	}
		
	public void publish(String messageGroupID, Object obj, String sourceID)
	{
	}
	
	public void publish(String messageGroupID, XMapMessage mapMessage)
	{
		publish(messageGroupID, mapMessage, null);
	}
	
	public void publish(String messageGroupID, XMapMessage mapMessage, String sourceID)
	{
		MRL mrl;
		try
		{
			mrl = getMRL(messageGroupID, sourceID);
			messageManager.publish(this, mrl, mapMessage);
		}
		catch (MalformedMRLException ex)
		{
			// A malformed MRL is printed and the message is dropped; the caller sees no error.
			ex.printStackTrace();
		}
	}
	
	public void publish(String messageGroupID, Node xmlNode, String sourceID)
	{
	}
	
	public void publish(String messageGroupID, Message jmsMessage, String sourceID)
	{
	}
	
	private MRL getMRL(String messageGroupID, String sourceID) throws MalformedMRLException
	{
		// A null part becomes the text "null" in the key, so group "Quotes" with source null gives
		// "Quotes.null".
		MRL mrl = (MRL)mrlMap.get(messageGroupID + "." + sourceID);
		if (mrl == null)
		{
			// If creation throws, nothing is cached, so the next publish for this pair tries
			// again.
			mrl = messageManager.createMRL(messageGroupID, "publish", sourceID);
			mrlMap.put(messageGroupID + "." + sourceID, mrl);
		}
		return mrl;
	}
}
