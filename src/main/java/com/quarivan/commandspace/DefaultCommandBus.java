/*
 * Keeps a named set of command posts and sends each command to all of them, joining their results
 * into one array. Additions and removals lock the set and swap in a fresh array copy, which
 * execCommand reads without locking. A post that joins or leaves during a dispatch only affects
 * later calls. The set compares posts by identity, so adding the same post twice has no effect.
 */
package com.quarivan.commandspace;

import java.util.ArrayList;
import java.util.HashSet;

public class DefaultCommandBus implements ICommandBus
{
	private String busName;
	private HashSet commandPostSet = new HashSet(20, 0.75f);
	/**
	 * A volatile snapshot of commandPostSet, replaced whole on each change and never modified in
	 * place.
	 */
	private volatile CommandPost[] commandPosts = new CommandPost[0];

	/* (non-Javadoc)
	 * @see com.quarivan.commandspace.ICommandBus#setCommandBusName(java.lang.String)
	 */
	public void setCommandBusName(String busName)
	{
		this.busName = busName;
	}

	/* (non-Javadoc)
	 * @see com.quarivan.commandspace.ICommandBus#getCommandBusName()
	 */
	public String getCommandBusName()
	{
		return busName;
	}

	/* (non-Javadoc)
	 * @see com.quarivan.commandspace.ICommandBus#execCommand(java.lang.String, java.lang.String, java.lang.Object)
	 */
	public ReturnDataObject [] execCommand(String topic, String command, Object dataObject)
	{
		// One local read ensures the whole loop uses a single snapshot even if the field is
		// replaced meanwhile.
		CommandPost [] cp = commandPosts;
		ArrayList retList = new ArrayList(6);
		int count = 0;
		// Posts are visited in HashSet order, not in the order they were added.
		for (int i = 0; i < cp.length; i++)
		{
			ReturnDataObject [] nestedRetObjects = cp[i].execute(topic, command, dataObject);
			if (nestedRetObjects != null) {
				for (int j = 0; j < nestedRetObjects.length; j++) {
					retList.add(nestedRetObjects[j]);
				}
			}
		}
		// Always non-null; with no posts or no matching providers it returns an empty array.
		return (ReturnDataObject[])retList.toArray(new ReturnDataObject[0]);
	}

	/* (non-Javadoc)
	 * @see com.quarivan.commandspace.ICommandBus#addCommandPost(com.quarivan.commandspace.CommandPost)
	 */
	public void addCommandPost(CommandPost commandPost)
	{
		synchronized(commandPostSet) {
			commandPostSet.add(commandPost);
			// Rebuilding inside the lock keeps the array matching the set when two threads change
			// it at once.
			commandPosts = (CommandPost[]) commandPostSet.toArray(new CommandPost[0]);
		}
	}

	/* (non-Javadoc)
	 * @see com.quarivan.commandspace.ICommandBus#removeCommandPost(com.quarivan.commandspace.CommandPost)
	 */
	public void removeCommandPost(CommandPost commandPost)
	{
		synchronized(commandPostSet) {
			commandPostSet.remove(commandPost);
			commandPosts = (CommandPost[]) commandPostSet.toArray(new CommandPost[0]);
		}
	}
	
	/**
	 * NON-API method: Returns the command posts.
	 */
	public CommandPost[] getCommandPosts() {
		// Returns the live snapshot array, not a copy.
		return commandPosts;
	}
	

}
