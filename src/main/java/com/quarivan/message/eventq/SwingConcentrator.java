/*
 * Counts fetch requests per queue name in a map that is created lazily on first fetch; the
 * dispatch and run methods have empty bodies.
 */
package com.quarivan.message.eventq;

import java.util.HashMap;

/**
 * Records the number of fetch requests made per queue name.
 * Dispatching and running are not implemented.
 */
public class SwingConcentrator implements Runnable
{
	private IMessageReceiver messageReceiver;
	private ComponentHelper helper;
	private HashMap fetchRequestMap = new HashMap(10, (float)0.8);
		
	public SwingConcentrator(IMessageReceiver messageReceiver, ComponentHelper helper)
	{
		this.messageReceiver = messageReceiver;
		this.helper = helper;
	}
	
	
	public void fetch(String queueName, Object itemID)
	{
		ItemCount item = (ItemCount)fetchRequestMap.get(queueName);
		// Only the first fetch for a queue name records its item id; later fetches just add to the
		// count, so fetch("q","a") then fetch("q","b") leaves item id "a" with count 2.
		if (item == null) {
			item = new ItemCount(itemID);
			fetchRequestMap.put(queueName, item);
		}
		item.count++;
	}
	
	/**
	 * Does nothing.
	 */
	public void dispatch(String queueName, Object itemID, Object[] items)
	{
	}
	
	public void run()
	{
	}
	
	private class ItemCount
	{
		public Object itemID;
		public int count = 0;
		
		public ItemCount(Object itemID)
		{
			this.itemID = itemID;
		}
	}
}
