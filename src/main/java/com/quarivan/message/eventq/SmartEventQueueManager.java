package com.quarivan.message.eventq;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * SmartEventQueueManager manages SmartEventQueue instances. Use
 * getSmartEventQueue to get a concrete instance. Refer to SmartEventQueue
 * for usage details.
 * 
 */
public class SmartEventQueueManager
{
	private HashMap queueMap;
	
	public SmartEventQueueManager()
	{
		queueMap = new HashMap(200, (float)0.8);
	}
	

	/**
	 * Configuration (invoked once)
	 * @param threshold numerical number to specify
	 * 		when queue clean up is performed.
	 */
	public static void setQueueCleanCounterThreashold(int threshold)
	{
		SmartEventQueueImpl.setQueueCleanCounterThreashold(threshold);
	}

	/**
	 * Returns the total number of smart event queues actively managed.
	 */
	public int getNumberOfQueues()
	{
		return queueMap.size();
	}

	
   public String[] getQueueNames()
   {
	Object qnames[] = queueMap.keySet().toArray();
	String names[] = new String[qnames.length];

	for(int i=0; i<qnames.length; i++) {
		names[i] = qnames[i].toString();
	}
	return names;
   }

   /**
    * Matches the name ignoring case and uses the first match in map order. Returns -1 if no queue
    * matches.
    */
   public int getStaleBO(String queueName) {
	Object qnames[] = queueMap.keySet().toArray();
	String names[] = new String[qnames.length];
	for(int i=0; i<qnames.length; i++) {
		 if ( queueName.equalsIgnoreCase(qnames[i].toString())) {

				SmartEventQueueImpl sequeue = null;
				sequeue = (SmartEventQueueImpl) queueMap.get(qnames[i]);
				return sequeue.getStaleBO();
		}
	}
	return -1;
   }

   // Returns the item counts of the queue whose name matches ignoring case
   public Hashtable getItems(String queueName) {

	Object qnames[] = queueMap.keySet().toArray();
	String names[] = new String[qnames.length];

	for(int i=0; i<qnames.length; i++) {
		 if ( queueName.equalsIgnoreCase(qnames[i].toString())) {

	System.out.println("\nBefore calling getItems of the queue");

	SmartEventQueueImpl sequeue = null;
	sequeue = (SmartEventQueueImpl) queueMap.get(qnames[i]);
	return sequeue.getItems();

		}
	}

	return null;

   }


	/**
	 * Returns a global smart event queue associated with the specified queueName.
	 * @param queueName queue name
	 */
	public ISmartEventQueue getSmartEventQueue(String queueName)
	{
		if(queueName == null) return null;
		// Queues are created on first request. Later calls with the same exact name return the
		// same instance.
		ISmartEventQueue queue = (ISmartEventQueue)queueMap.get(queueName);
		if (queue == null) {
			queue = new SmartEventQueueImpl(queueName);
			queueMap.put(queueName, queue);
		}
		return queue;
	}
	
	/**
	 * Removes the smart event queue associated with the specified queueName.
	 * Any fetchers still fetching this queue will not be able to fetch.
	 * @param queueName queue name
	 */
	public void removeSmartEventQueue(String queueName)
	{
		// A later getSmartEventQueue with this name creates a new, empty queue with no fetchers.
		queueMap.remove(queueName);
	}
	
	/**
	 * Returns true if the specified queue exists.
	 * @param queueName queue name
	 */
	public boolean isExist(String queueName)
	{
		return queueMap.get(queueName) != null;
	}
	
	/**
	 * Outputs raw data during get operations for debugging purposes if set to true.
	 * The default is false.
	 */
	public static void setDump(boolean dump)
	{
		SmartEventQueueImpl.isDump = dump;
	}
}
