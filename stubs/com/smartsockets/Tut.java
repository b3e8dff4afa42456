/*
 * Stand-in for SmartSockets' Tut utilities (com.smartsockets): options and error reports. See
 * TipcSrv.
 */
package com.smartsockets;

import java.util.HashMap;

public class Tut
{
	private static final HashMap<String, String> options = new HashMap<String, String>();

	public static synchronized void setOption(String name, String value) throws TipcException
	{
		options.put(name, value);
	}

	static synchronized String getOption(String name)
	{
		return options.get(name);
	}

	/** Reports a failure. */
	public static void exitFailure(String message)
	{
		System.err.println(message);
	}

	/** Reports an exception. */
	public static void fatal(Exception ex)
	{
		ex.printStackTrace();
	}
}
