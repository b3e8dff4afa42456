/*
 * Stand-in for TIBCO Rendezvous' TibrvRvdTransport (com.tibco.tibrv): see Tibrv. The service,
 * network and daemon name no outside daemon here: every transport is on the process's bus.
 */
package com.tibco.tibrv;

public class TibrvRvdTransport extends TibrvTransport
{
	public TibrvRvdTransport(String service, String network, String daemon) throws TibrvException
	{
	}
}
