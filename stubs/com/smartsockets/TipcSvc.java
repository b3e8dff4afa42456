/*
 * Stand-in for SmartSockets' TipcSvc (com.smartsockets): makes messages and hands out the
 * process's one server connection. See TipcSrv.
 */
package com.smartsockets;

public class TipcSvc
{
	private static TipcSrv srv;

	public static TipcMsg createMsg(int type)
	{
		return new TipcMsg(type);
	}

	public static synchronized TipcSrv getSrv()
	{
		if (srv == null) {
			srv = new TipcSrv();
		}
		return srv;
	}
}
