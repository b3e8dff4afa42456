/*
 * Stand-in for SmartSockets' TipcProcessCb (com.smartsockets). See TipcSrv.
 */
package com.smartsockets;

public interface TipcProcessCb
{
	void process(TipcMsg msg, Object arg);
}
