/*
 * Declares the callback that receives a message together with its MRL string and topic.
 */
package com.quarivan.services;

public interface IMessageCacheListener
{
	public void updateReceived(String mrl, String topic, Object message);
}
