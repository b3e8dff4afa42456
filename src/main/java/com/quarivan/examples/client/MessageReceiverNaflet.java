/*
 * Prints every pub/sub message delivered for a fixed context name, packaged as a naflet. The
 * constructor's listener forwards deliveries to the private printer, fed by the subscription
 * startNaflet opens until stopNaflet cancels it.
 */
package com.quarivan.examples.client;

import com.quarivan.message.pubsub.ISubscriberListener;
import com.quarivan.message.pubsub.Subscriber;
import com.quarivan.naflet.INaflet;

import java.util.Properties;

/**
 * MessageReceiver is an example class showing how to receive pub/sub messages
 * in a pub/sub client. This class is deployable as a naflet.
 * 
 */
public class MessageReceiverNaflet implements INaflet
{
	private static String contextName = "CONTEXT";

	private Subscriber subscriber = new Subscriber(0);

	public MessageReceiverNaflet()
	{
		// Added in the constructor, before startNaflet can subscribe.
		subscriber.addSubscriberListener(new ISubscriberListener() {
			public void dataReceived(String messageGroupID, Object messageID,
					Object[] messages)
			{
				MessageReceiverNaflet.this.this_dataReceived(messageGroupID, messageID, messages);
			}
		});
	}

	public boolean initNaflet(Properties properties)
	{
		return true;
	}

	public void startNaflet()
	{
		subscriber.subscribe(contextName);
	}

	public void stopNaflet()
	{
		subscriber.cancel(contextName);
	}

	private void this_dataReceived(String messageGroupID, Object messageID,
			Object[] messages)
	{
		// Prints the group ID and message ID once per delivery, then each array element on its own
		// line; an empty array prints only the two headers.
		System.out.println("MessageGroupID = " + messageGroupID);
		System.out.println("Message ID = " + messageID);
		for (int i = 0; i < messages.length; i++) {
			System.out.println("message = " + messages[i]);
		}
	}
}
