/*
 * Stand-in for TIBCO Rendezvous' TibrvMsgCallback (com.tibco.tibrv): see Tibrv.
 */
package com.tibco.tibrv;

public interface TibrvMsgCallback
{
	void onMsg(TibrvListener listener, TibrvMsg msg);
}
