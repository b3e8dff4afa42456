/*
 * Runnable that holds one delivery: a receiver, helper, queue name, item ID and message array, all
 * fixed at construction. Each call to run passes them unchanged to processMessages, so running it
 * twice delivers twice.
 */
package com.quarivan.message.eventq;

public final class MessageDispatcher implements Runnable
{
	
	private IMessageReceiver messageReceiver;
	
	private ComponentHelper helper;
	
	private String queueName;
	private Object itemID;
	private Object[] items;

	public MessageDispatcher(IMessageReceiver messageReceiverP,
		ComponentHelper helperP, String queueNameP, Object itemIDP, Object[] itemsP)
	{
		this.messageReceiver = messageReceiverP;
		this.queueName = queueNameP;
		this.helper = helperP;
		this.itemID = itemIDP;
		this.items = itemsP;
	}
	
	public void run()
	{
		messageReceiver.processMessages(helper, queueName, itemID, items);
	}
}
