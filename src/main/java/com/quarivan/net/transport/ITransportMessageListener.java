package com.quarivan.net.transport;

/**
 * ITransportMessageListener provides callback methods for message APIs.
 * Applications must implement the methods described in this interface
 * and pass to a method that requires one. 
 *
 */
public interface ITransportMessageListener
{
	/**
	 * replyTopic is null when the message carries no reply address. The class of message depends
	 * on the transport.
	 */
	public void messageReceived(String topic, String replyTopic, Object message);
}
