/*
 * Stand-in for TIBCO Rendezvous' TibrvMsgField (com.tibco.tibrv): see Tibrv. A named, typed value
 * of a TibrvMsg.
 */
package com.tibco.tibrv;

public class TibrvMsgField
{
	public String name;
	public Object data;
	public short type;

	public TibrvMsgField(String name, Object data) throws TibrvException
	{
		this(name, data, TibrvMsg.typeOf(data));
	}

	public TibrvMsgField(String name, Object data, short type)
	{
		this.name = name;
		this.data = data;
		this.type = type;
	}
}
