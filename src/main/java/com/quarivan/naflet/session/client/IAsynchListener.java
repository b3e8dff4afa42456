package com.quarivan.naflet.session.client;

/**
 * Implemented by objects that receive the asynchronous messages of a session client.
 */
public interface IAsynchListener
{
	public void asynchEventReceived(AsynchEvent e);
}
