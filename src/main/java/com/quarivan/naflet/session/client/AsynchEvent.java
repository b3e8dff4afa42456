package com.quarivan.naflet.session.client;

import com.quarivan.message.XMapMessage;

import java.util.EventObject;

/**
 * AsynchEvent carries a message the session service sent on the client's asynchronous outbox.
 */
public class AsynchEvent extends EventObject
{
	private XMapMessage message;

	public AsynchEvent(Object source, XMapMessage message)
	{
		super(source);
		this.message = message;
	}

	public XMapMessage getMessage()
	{
		return message;
	}
}
