package com.quarivan.commandspace;

/**
 * Describes a command that a command provider offers: its name, a description
 * and the class name of the data object its method takes.
 */
public class CommandDescriptor
{
	private String command;
	private String description;
	private String dataObjectTypeName;

	public CommandDescriptor(String command, String description)
	{
		this.command = command;
		this.description = description;
	}

	public String getCommand()
	{
		return command;
	}

	public String getDescription()
	{
		return description;
	}

	public String getDataObjectTypeName()
	{
		return dataObjectTypeName;
	}

	public void setDataObjectTypeName(String dataObjectTypeName)
	{
		this.dataObjectTypeName = dataObjectTypeName;
	}
}
