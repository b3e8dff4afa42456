package com.quarivan.naflet.session;

import com.quarivan.util.Queue;

import java.util.ArrayList;

/**
 * MessageQueue delivers queued messages to its listeners on its own thread.
 *
 */
public class MessageQueue extends Thread
{
	private int maxQueueLength = 500;
	private boolean shouldRun = true;
	private Queue messageQueue = new com.quarivan.util.Queue();

	// Listeners

	private ArrayList messageQueueListenerList = new ArrayList(5);
	private IMessageQueueListener messageQueueListeners[] = new IMessageQueueListener[0];

	public MessageQueue(ThreadGroup threadGroup, String name)
	{
		super(threadGroup, name);
	}

	// A message queue is a consumer. So at the top of its loop it
	// waits in getMessage() until putMessage() notifies it.
	public void run()
	{
		Object message;
		while (shouldRun) {
			try {
				message = getMessage();
				IMessageQueueListener listner[] = messageQueueListeners;
				for (int i = 0; i < listner.length; i++) {
					listner[i].messageReceived(message);
				}
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}

	public synchronized Object getMessage() throws InterruptedException
	{
		while (messageQueue.isEmpty()) {
			wait();
		}
		System.out.println("MessageQueue queue size = " + messageQueue.size());
		return messageQueue.dequeue();
		
	}

	// When a queue is populated, it executes notify()
	// for any consumer that is waiting.
	public synchronized void putMessage(Object message)
	{
		messageQueue.enqueue(message);
		notify();
		
	}
	
	public void terminate()
	{
		shouldRun = false;
	}

	/**
	 * Adds the specified message queue listener.
	 * 
	 * @param listener
	 *            message queue listener to add.
	 */
	public void addMessageQueueListener(IMessageQueueListener listener)
	{
		messageQueueListenerList.add(listener);
		// do this so that we do not have to synchronized on the list
		// while notifying the listeners.
		messageQueueListeners = (IMessageQueueListener[]) messageQueueListenerList
				.toArray(new IMessageQueueListener[0]);
	}

	/**
	 * Removes the specified message queue listener.
	 * 
	 * @param listener
	 *            message queue listener to remove.
	 */
	public void removeMessageQueueListener(IMessageQueueListener listener)
	{
		messageQueueListenerList.remove(listener);
		// do this so that we do not have to synchronized on the list
		// while notifying the listeners.
		messageQueueListeners = (IMessageQueueListener[]) messageQueueListenerList
				.toArray(new IMessageQueueListener[0]);
	}

	/**
	 * Returns the number of message queue listeners added to this
	 * object.
	 */
	public int getMessageQueueListenerCount()
	{
		return messageQueueListenerList.size();
	}

	/**
	 * Returns the message queue listeners added to this object.
	 */
	public IMessageQueueListener[] getMessageQueueListeners()
	{
		return (IMessageQueueListener[]) messageQueueListenerList
				.toArray(new IMessageQueueListener[0]);
	}

}
