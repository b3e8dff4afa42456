/*
 * Receives each delivered batch: the helper, queue name, item ID and messages.
 */
package com.quarivan.message.eventq;

public interface IMessageReceiver
{
	void processMessages(ComponentHelper components, String queueName, Object itemID,
			Object[] messages);
}
