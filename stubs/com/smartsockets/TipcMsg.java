/*
 * Stand-in for SmartSockets' TipcMsg (com.smartsockets): a typed message of named fields with a
 * destination subject. See TipcSrv.
 */
package com.smartsockets;

import java.util.ArrayList;

public class TipcMsg
{
	private final ArrayList<Object[]> fields = new ArrayList<Object[]>();
	private String dest;

	/**
	 * The stub drops the message type, whereas a real SmartSockets message keeps its type.
	 */
	TipcMsg(int type)
	{
	}

	public void addNamedStr(String name, String value) throws TipcException
	{
		fields.add(new Object[] { name, value });
	}

	public void addNamedMsg(String name, TipcMsg value) throws TipcException
	{
		fields.add(new Object[] { name, value });
	}

	public void setDest(String dest) throws TipcException
	{
		this.dest = dest;
	}

	String getDest()
	{
		return dest;
	}

	public void destroy() throws TipcException
	{
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer("{");
		for (int i = 0; i < fields.size(); i++) {
			buffer.append(i == 0 ? "" : ", ").append(fields.get(i)[0]).append('=').append(fields.get(i)[1]);
		}
		return buffer.append('}').toString();
	}
}
