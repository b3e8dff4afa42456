package com.quarivan.message.pubsub;

import com.quarivan.message.XMapMessage;

import javax.jms.Message;

import org.w3c.dom.Node;

/**
 * IPublisher interface publishes objects to a particular channel specified as
 * the message group (or context group) ID and message ID.
 */
public interface IPublisher
{
	/**
	 * Publishes the specified data object to the given message group and
	 * message.
	 * 
	 * @param messageGroupID
	 *            Message group ID (context group ID)
	 * @param messageID
	 *            Message ID (context ID)
	 * @param data
	 *            Data object
	 * @param attrList
	 *            Comma separated MessageGroup attributes
	 */
	public void publish(String messageGroupID, String messageID, Object data, String attrList);

	/**
	 * Publishes the specified data.
	 * 
	 * @param messageGroupID
	 *            Message group ID (context group ID)
	 * @param data
	 *            Data object
	 * @param attrList
	 *            Comma separated MessageGroup attributes
	 */
	public void publish(String messageGroupID, Object data, String attrList);

	/**
	 * Publishes the specified data via XMapMessage.
	 * 
	 * @param messageGroupID
	 *            Message group ID (context group ID)
	 * @param mapMessage
	 *            XMapMessage object
	 * @param attrList
	 *            Comma separated MessageGroup attributes
	 */
	public void publish(String messageGroupID, XMapMessage mapMessage, String attrList);

	/**
	 * Publishes the specified data via org.w3c.dom.Node.
	 * 
	 * @param messageGroupID
	 *            Message group ID (context group ID)
	 * @param data
	 *            Node object
	 * @param attrList
	 *            Comma separated MessageGroup attributes
	 */
	public void publish(String messageGroupID, Node data, String attrList);

	/**
	 * Publishes the specified data via javax.jms.Message.
	 * 
	 * @param messageGroupID
	 *            Message group ID (context group ID)
	 * @param data
	 *            Message object
	 * @param attrList
	 *            Comma separated MessageGroup attributes
	 */
	public void publish(String messageGroupID, Message data, String attrList);
}
