/*
 * Stand-in for SmartSockets' TipcCb (com.smartsockets): the handle of a registered process
 * callback. See TipcSrv.
 */
package com.smartsockets;

public class TipcCb
{
	final TipcProcessCb callback;
	final String subject;
	final Object arg;

	TipcCb(TipcProcessCb callback, String subject, Object arg)
	{
		this.callback = callback;
		this.subject = subject;
		this.arg = arg;
	}
}
