/*
 * Shared string constants: name prefixes and the slash used as a component delimiter.
 */
package com.quarivan.jndi;

public interface INameParts
{
	public final static String PREFIX_COMMANDBUS = "CommandBus";
	public final static String PREFIX_SERVICE = "Service";
	public final static String COMPONENT_DELIMITER = "/";
	public final static String BUS_PREFIX = "Bus";
}
