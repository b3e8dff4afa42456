package com.quarivan.commandspace;

/**
 * A named group of command posts. execCommand delivers to every post on the bus and returns their
 * combined results.
 */
public interface ICommandBus
{
	/**
	 * Sets the Command Bus name.
	 * @param busName Command bus name
	 */
	public abstract void setCommandBusName(String busName);

	/**
	 * Returns the Command Bus name.
	 */
	public abstract String getCommandBusName();

	/**
	 * Executes the command through the specified topic and command with optional data object.
	 * @param topic Topic name
	 * @param command Command name
	 * @param dataObject Optional data object
	 */
	public abstract ReturnDataObject [] execCommand(String topic, String command, Object dataObject);
	
	/**
	 * Adds a command post.
	 * @param commandPost CommandPost
	 */
	public abstract void addCommandPost(CommandPost commandPost);

	/**
	 * Removes a command post.
	 * @param commandPost CommandPost
	 */
	public abstract void removeCommandPost(CommandPost commandPost);

}
