package com.quarivan.services.message.listeners;

/**
 * IMessageRateListener implements a message listener to listen for 'getMessageRate()' events.
 */
public interface IMessageRateListener 
{
	/**
	 * Listens for the messageRate event that contains the received message rate.
	 * @param messageRate The number of messages received per second over the last sample interval.
	 */
	public void messageRateReceived(float messageRate);
}
