package com.quarivan.naflet.session;

/**
 * Implemented by the object wishing to be receive message from 
 * the internal message queue.
 *
 */
public interface IMessageQueueListener
{
	/**
	 * This method is called when a message is enqueued.
	 * @param message enqueued message
	 */
	public void messageReceived(Object message);
}
