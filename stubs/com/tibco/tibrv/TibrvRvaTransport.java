/*
 * Stand-in for TIBCO Rendezvous' TibrvRvaTransport (com.tibco.tibrv): see Tibrv. The agent's host
 * and port name no outside agent here: every transport is on the process's bus.
 */
package com.tibco.tibrv;

public class TibrvRvaTransport extends TibrvTransport
{
	public TibrvRvaTransport(String host, int port, int option) throws TibrvException
	{
	}

	public TibrvRvaTransport(String host) throws TibrvException
	{
	}
}
