/*
 * Collects message batches for a ComponentHelper and delivers them in order to the current
 * receiver when run. add appends under the list's lock. run takes a snapshot, clears the list and
 * calls processMessages for each entry outside the lock, so adds made during delivery wait for the
 * next run.
 */
package com.quarivan.message.eventq;

import java.util.ArrayList;

public final class MessageConcentrator implements Runnable
{
	private IMessageReceiver messageReceiver;

	private ComponentHelper helper;
	
	private ArrayList batchItemList = new ArrayList(10);
	/**
	 * Starts true so the first batch can be handed off. Callers clear it before scheduling run,
	 * and run sets it again at the end.
	 */
	private boolean batchComplete = true;

	private class ConcentratorItem 
	{
		public String queueName;
		public Object messageType;
		public Object[] messages;
		
		public ConcentratorItem(String queueName, Object messageType, Object[] messages)
		{
			this.queueName = queueName;
			this.messageType = messageType;
			this.messages = messages;
		}
	}
	
	public MessageConcentrator(IMessageReceiver messageReceiver, ComponentHelper helper)
	{
		this.messageReceiver = messageReceiver;
		this.helper = helper;
	}
	
	public void setMessageReceiver(IMessageReceiver messageReceiver)
	{
		this.messageReceiver = messageReceiver;
	}
	
	public void add(String queueName, Object itemID, Object[] items)
	{
		synchronized(batchItemList)
		{
			batchItemList.add(new ConcentratorItem(queueName, itemID, items));
		}
	}
	
	public int size()
	{
		return batchItemList.size();
	}
	
	public boolean isBatchComplete()
	{
		return batchComplete;
	}
	
	public void setBatchComplete(boolean complete)
	{
		batchComplete = complete;
	}

	public void run()
	{
		ConcentratorItem ci[];
		
		synchronized (batchItemList)
		{
			ci = (ConcentratorItem[])
				batchItemList.toArray(new ConcentratorItem[0]);
			batchItemList.clear();
		}
		
		for (int i = 0; i < ci.length; i++)
		{
			messageReceiver.processMessages(
				helper, ci[i].queueName, ci[i].messageType, ci[i].messages);
		}
		batchComplete = true;
	}
}
