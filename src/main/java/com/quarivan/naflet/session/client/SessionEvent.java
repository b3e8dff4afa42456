package com.quarivan.naflet.session.client;

import java.util.EventObject;

/**
 * SessionEvent tells session listeners of a change in the session state. The ID 3 is sent when
 * the server answers again after a session error.
 */
public class SessionEvent extends EventObject
{
	private int id;

	public SessionEvent(Object source, int id)
	{
		super(source);
		this.id = id;
	}

	public int getID()
	{
		return id;
	}
}
