/*
 * Declares reads of the last message or all messages for an MRL string and topic, per-key listener
 * registration, and a call to fire updates.
 */
package com.quarivan.services;

import com.quarivan.message.pubsub.ISubscriberListener;

public interface IMessageCache
{	
	public Object getLastMessage(String mrl, String topic);
	public Object getAllMessages(String mrl, String topic);
	public void fireUpdates(String mrl, String topic);
	public void addUpdateListener(String mrl, String topic, ISubscriberListener listener);
	public void removeUpdateListener(String mrl, String topic, ISubscriberListener listener);
}
