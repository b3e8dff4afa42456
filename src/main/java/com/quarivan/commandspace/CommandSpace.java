package com.quarivan.commandspace;

import com.quarivan.services.ICommandSpace;

import java.util.HashMap;

/**
 * CommandSpace is default implementation of ICommandSpace.
 */
public class CommandSpace implements ICommandSpace
{
	/**
	 * Maps bus name to ICommandBus.
	 */
	private HashMap spaceMap = new HashMap(10, 0.75f);
	private CommandPost commandPost = null;

	public CommandSpace() {
		// The command space bus must exist before any CommandPost registers, because
		// addCommandPost(CommandPost) dispatches on it.
		addCommandBus(ICommandSpaceNames.BUS_COMMAND_SPACE);
	}

	/* (non-Javadoc)
	 * @see com.quarivan.services.ICommandSpace#addCommandBus(java.lang.String, com.quarivan.commandspace.ICommandBus)
	 */
	public void addCommandBus(String busName, ICommandBus commandBus) {
		// The first bus registered under a name wins. A later bus with the same name is silently
		// ignored.
		ICommandBus bus = getCommandBus(busName);
		if (bus != null) {
			return;
		}
		spaceMap.put(busName, commandBus);
	}
	
	/* (non-Javadoc)
	 * @see com.quarivan.services.ICommandSpace#addCommandBus(java.lang.String)
	 */
	public ICommandBus addCommandBus(String busName) {
		ICommandBus bus = getCommandBus(busName);
		if (bus != null) {
			return bus;
		}
		// A new named default bus is created only if none exists. Otherwise the existing bus is
		// returned.
		bus = new DefaultCommandBus();
		bus.setCommandBusName(busName);
		spaceMap.put(busName, bus);
		return bus;
	}

	/* (non-Javadoc)
	 * @see com.quarivan.services.ICommandSpace#getCommandBus(java.lang.String)
	 */
	public ICommandBus getCommandBus(String busName) {
		return (ICommandBus)spaceMap.get(busName);
	}

	/* (non-Javadoc)
	 * @see com.quarivan.services.ICommandSpace#removeCommandBus(java.lang.String)
	 */
	public ICommandBus removeCommandBus(String busName) {
		return (ICommandBus)spaceMap.remove(busName);
	}

	/* (non-Javadoc)
	 * @see com.quarivan.services.ICommandSpace#addCommandPost(com.quarivan.commandspace.CommandPost)
	 */
	public void addCommandPost(CommandPost commandPost) {
		if (commandPost == null) {
			commandPost = new CommandPost();
		}
		// Delivered to every post on Bus/CommandSpace whose provider has an "addCommandPost"
		// method on topic "CommandSpace" taking exactly CommandPost.
		execCommand(ICommandSpaceNames.BUS_COMMAND_SPACE, ICommandSpaceNames.CS_COMMAND_SPACE.TOPIC, ICommandSpaceNames.CS_COMMAND_SPACE.COMMAND_addCommandPost, commandPost);
	}
	
	/* (non-Javadoc)
	 * @see com.quarivan.services.ICommandSpace#addCommandPost(java.lang.String, com.quarivan.commandspace.CommandPost)
	 */
	public void addCommandPost(String busName, CommandPost commandPost) {
		// A null bus name is ignored. An unknown name creates the bus on demand.
		if (busName == null) {
			return;
		}
		ICommandBus bus = (ICommandBus)spaceMap.get(busName);
		if (bus == null) {
			bus = new DefaultCommandBus();
			bus.setCommandBusName(busName);
			spaceMap.put(busName, bus);
		}
		bus.addCommandPost(commandPost);
	}

	/* (non-Javadoc)
	 * @see com.quarivan.services.ICommandSpace#removeCommandPost(java.lang.String, com.quarivan.commandspace.CommandPost)
	 */
	public void removeCommandPost(String busName, CommandPost commandPost) {
		ICommandBus bus = (ICommandBus)spaceMap.get(busName);
		// An unknown bus name is a no-op.
		if (bus == null) {
			return;
		}
		bus.removeCommandPost(commandPost);
	}

	/**
	 * Executes the command through the specified topic and command with optional data object.
	 * @param busName Command bus name
	 * @param topic Topic name
	 * @param command Command name
	 * @param dataObject Optional data object
	 * @return Returns ReturnDataObject array. It returns null if the
	 *         specified bus does not exist.
	 */
	ReturnDataObject[] execCommand(String busName, String topic, String command, Object dataObject)
	{
		ICommandBus bus = (ICommandBus)spaceMap.get(busName);
		// Null marks a missing bus, as distinct from an existing bus with no responders, which
		// gives an empty array.
		if (bus == null) {
			return null;
		}
		return bus.execCommand(topic, command, dataObject);
	}
	
}
