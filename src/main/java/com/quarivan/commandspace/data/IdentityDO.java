package com.quarivan.commandspace.data;

import java.io.Serializable;

/**
 * Identifies the sender of a command: the topic and command to answer on, a
 * tag of the sender's choice, and an optional data object.
 */
public class IdentityDO implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String topic;
	public String command;
	public Object tag;
	public Object dataObject;

	public IdentityDO(String topic, String command, Object tag)
	{
		this(topic, command, tag, null);
	}

	public IdentityDO(String topic, String command, Object tag, Object dataObject)
	{
		this.topic = topic;
		this.command = command;
		this.tag = tag;
		this.dataObject = dataObject;
	}
}
