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
 * Publisher publishes XMapMessage objects through the message manager. The
 * MRL for each message group and attribute list is created on first use and
 * cached.
 */
public class Publisher implements IPublisher
{
	private IMessageManager messageManager;
	/**
	 * Cache of MRLs keyed by message group ID and attribute list joined with a dot. A null
	 * attribute list is joined as the text "null", so publishing to ("Stocks", null) uses the key
	 * "Stocks.null".
	 */
	private HashMap mrlMap = new HashMap(50, 0.8f);
	
	/**
	 * Constructs a new message publisher. A failure to look up the message
	 * manager is thrown as a RuntimeException.
	 */
	public Publisher()
	{
		try {
       		InitialContext ic = NamingService.getInitialContext();
       		messageManager = (IMessageManager)ic.lookup(IServiceNames.SVC_MESSAGE_MANAGER);
        } catch (NamingException ex) {
        	throw new RuntimeException("Message manager lookup failed", ex);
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
	 * Publishes the specified data via XMapMessage without MessageGroup attributes.
	 *
	 * @param messageGroupID Message group ID (context group ID)
	 * @param mapMessage XMapMessage object
	 */
	public void publish(String messageGroupID, XMapMessage mapMessage)
	{
		publish(messageGroupID, mapMessage, null);
	}
	
	/**
	 * Publishes the specified data via XMapMessage.
	 *
	 * @param messageGroupID Message group ID (context group ID)
	 * @param mapMessage XMapMessage object
	 * @param attrList Comma separated MessageGroup attributes
	 */
	public void publish(String messageGroupID, XMapMessage mapMessage, String attrList)
	{
		try {
			MRL mrl = getMRL(messageGroupID, attrList);
			// The MRL is looked up or created first. A MalformedMRLException from either step is
			// only printed, and the message is then not published.
			messageManager.publish(this, mrl, mapMessage);
		} catch (MalformedMRLException ex) {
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
		// The key is built the same way for the lookup and the store, so each (group, attribute
		// list) pair creates its MRL once and reuses it afterwards.
		MRL mrl = (MRL)mrlMap.get(messageGroupID + "." + attrList);
		if (mrl == null) {
			mrl = messageManager.createMRL(messageGroupID, "publish", attrList);
			mrlMap.put(messageGroupID + "." + attrList, mrl);
		}
		return mrl;
	}
}
