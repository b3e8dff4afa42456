package com.quarivan.commandspace;

/**
 * Interface ICommandProvider identifies a command provider implementation.
 */
public interface ICommandProvider
{
	/**
	 * Returns all command descriptors used and/or provided by this instance.
	 */
	public CommandDescriptor [] getCommandDescriptors();
}
