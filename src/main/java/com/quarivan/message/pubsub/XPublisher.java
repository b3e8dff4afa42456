package com.quarivan.message.pubsub;

import com.quarivan.message.MRL;
import com.quarivan.message.MalformedMRLException;
import com.quarivan.message.XMapMessage;
import com.quarivan.services.IMessageManager;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;

import java.util.HashMap;

import javax.jms.Message;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.w3c.dom.Node;

/**
 * XPublisher implements IPublisher by publishing XMapMessage objects through
 * the message manager.
 *
 */
public class XPublisher implements IPublisher
{
	private IMessageManager messageManager;
	/**
	 * Cache of MRLs keyed by message group ID and attribute list joined with a dot. A null
	 * attribute list is joined as the text "null", so ("FX", null) is stored under "FX.null".
	 */
	private HashMap mrlMap = new HashMap(50, 0.8f);
	
	/**
	 * Constructs a new publisher. A failure to look up the message manager is
	 * printed and leaves the message manager unset until a later publish looks it up again.
	 */
	public XPublisher()
	{
		try {
       		InitialContext ic = NamingService.getInitialContext();
       		messageManager = (IMessageManager)ic.lookup(IServiceNames.SVC_MESSAGE_MANAGER);
        } catch (NamingException ex) {
        	ex.printStackTrace();
        }		
	}
	
	/**
	 * Not supported. Does nothing.
	 */
	public void publish(String messageGroupID, String messageID, Object data, String attrList)
	{
	}

	/**
	 * Not supported. Does nothing.
	 */
	public void publish(String messageGroupID, Object data, String attrList)
	{
	}

	/**
	 * Publishes a map message via XMapMessage without MessageGroup attributes.
	 * If the MRL does not exist in the cache, then it is created once
	 * the first data item is published.
	 *
	 * @param messageGroupID Message group ID (context group ID)
	 * @param mapMessage XMapMessage object
	 */
	public void publish(String messageGroupID, XMapMessage mapMessage)
	{
		publish(messageGroupID, mapMessage, null);
	}
	
	/**
	 * Publishes a map message via XMapMessage.
	 * If the MRL does not exist in the cache, then it is created once
	 * the first data item is published.
	 *
	 * @param messageGroupID Message group ID (context group ID)
	 * @param mapMessage XMapMessage object
	 * @param attrList Comma separated MessageGroup attributes
	 */
	public void publish(String messageGroupID, XMapMessage mapMessage, String attrList)
	{
		try {
			if (messageManager == null) {
				messageManager = (IMessageManager)NamingService.getInitialContext().lookup(IServiceNames.SVC_MESSAGE_MANAGER);
			}
			MRL mrl = getMRL(messageGroupID, attrList);
			// A MalformedMRLException from creating the MRL or from publishing is only printed,
			// and nothing is published.
			messageManager.publish(this, mrl, mapMessage);
		} catch (MalformedMRLException ex) {
			ex.printStackTrace();
		} catch (NamingException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Not supported. Does nothing.
	 */
	public void publish(String messageGroupID, Node data, String attrList)
	{
	}

	/**
	 * Not supported. Does nothing.
	 */
	public void publish(String messageGroupID, Message data, String attrList)
	{
	}
	private MRL getMRL(String messageGroupID, String attrList)
	throws MalformedMRLException
	{
		// The same key is used for the lookup and the store, so each (group, attribute list) pair
		// calls createMRL() once and later publishes reuse that MRL.
		MRL mrl = (MRL)mrlMap.get(messageGroupID + "." + attrList);
		if (mrl == null) {
			mrl = messageManager.createMRL(messageGroupID, "publish", attrList);
			mrlMap.put(messageGroupID + "." + attrList, mrl);
		}
		return mrl;
	}
}
