package com.quarivan.naflet.session.client;

/**
 * Implemented by objects that receive the session events of a session client.
 */
public interface ISessionListener
{
	public void sessionEventReceived(SessionEvent e);
}
