/*
 * Stand-in for TIBCO (Talarian) SmartSockets (com.smartsockets), which can't be had. See TipcSrv.
 */
package com.smartsockets;

public class TipcException extends Exception
{
	public TipcException(String message)
	{
		super(message);
	}
}
