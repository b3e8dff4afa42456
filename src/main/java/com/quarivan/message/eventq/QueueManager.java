package com.quarivan.message.eventq;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * QueueManager extends the Remote interface that allows remotely viewing the
 * internal queues.
 */
public interface QueueManager extends Remote
{

	/**
	 * Returns the total number of queues managed by this Queue Manager.
	 * 
	 * @throws RemoteException
	 *             Remote communication failure.
	 */
	public int getNumberOfQueues() throws RemoteException;

	/**
	 * Returns all queue names currently managed by this Queue Manager.
	 * 
	 * @throws RemoteException
	 *             Remote communication failure.
	 */
	public String[] getQueueNames() throws RemoteException;

	/**
	 * Returns Hashtable that holds all the items of the specified queue.
	 * 
	 * @param queueName
	 *            Name of queue
	 * @throws RemoteException
	 *             Remote communication failure.
	 */
	public Hashtable getItems(String queueName) throws RemoteException;
}
