package com.quarivan.examples.session;

import com.quarivan.message.XMapMessage;
import com.quarivan.naflet.session.AbstractCommandInvoker;

import java.util.Properties;

/**
 * The example session service's command invoker. The session commands (openSession, closeSession,
 * pingServer, setAsynchOutboxTopic, echoMessage, echoOnAsynchOubox, dumpMessage) come from
 * AbstractCommandInvoker; echoLater shows an asynchronous ("as_") command.
 */
public class ExampleCommandInvoker extends AbstractCommandInvoker
{
	public ExampleCommandInvoker(Properties props)
	{
		super(props);
	}

	/**
	 * Called by the session cleaner with the sessions it closed for want of pings.
	 */
	protected void notifyOrphanSessions(String[] orphanSessionIDs)
	{
		for (int i = 0; i < orphanSessionIDs.length; i++) {
			System.out.println("Session expired: " + orphanSessionIDs[i]);
		}
	}

	/**
	 * Acknowledges at once and queues the message for as_echoLater.
	 */
	public XMapMessage cm_echoLater(XMapMessage inMessage)
	{
		invokeAsynch(inMessage);
		return getACKMessage(inMessage, new XMapMessage());
	}

	/**
	 * Runs on the invoker's message queue; the message goes back on the session's asynchronous
	 * outbox.
	 */
	public XMapMessage as_echoLater(XMapMessage inMessage)
	{
		inMessage.addValue("IS_OK", true);
		return inMessage;
	}
}
