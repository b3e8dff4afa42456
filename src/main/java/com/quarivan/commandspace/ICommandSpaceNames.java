/*
 * Constant names for the command space's own bus, topics and commands. Each nested class groups
 * one topic with its command names, and the instance constants allow access such as
 * CS_COMMAND_SPACE.TOPIC.
 */
package com.quarivan.commandspace;

import com.quarivan.jndi.INameParts;

/**
 * ICommandSpaceNames declares the Command Space names.
 */
public interface ICommandSpaceNames extends INameParts
{
	final public static class CommandSpaceCommands
	{
		public static final String TOPIC = "CommandSpace";
		public static final String COMMAND_addCommandPost = "addCommandPost";
		public static final String COMMAND_shutdown = "shutdown";
	}
	
	final public static class CommandSpaceDirectoryCommands
	{
		public static final String TOPIC = "CommandSpaceDirectory";
		public static final String COMMAND_shutdown = "shutdown";
	}
	
	/**
	 * CommandSpace creates this bus in its constructor and uses it to dispatch addCommandPost.
	 */
	public static final String BUS_COMMAND_SPACE = "Bus/CommandSpace";
	
	public static final CommandSpaceCommands CS_COMMAND_SPACE = new CommandSpaceCommands();
	
	public static final CommandSpaceDirectoryCommands CS_COMMAND_SPACE_DIRECTORY = new CommandSpaceDirectoryCommands();
}
