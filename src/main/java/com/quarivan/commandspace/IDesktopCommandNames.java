package com.quarivan.commandspace;

import com.quarivan.jndi.INameParts;

/**
 * IDesktopCommandNames declares the desktop command names.
 */
public interface IDesktopCommandNames extends INameParts
{
	// CommandSpace channel names
	/**
	 * Channel is used by the root desktop to command all
	 * workspace frames.
	 */
	public static final String BUS_ALL_WORKSPACES            = "Bus/ALL_WORKSPACES";

	/**
	 * Channel commands the root desktop.
	 */
	public static final String BUS_ACTIVE_DESKTOP        = "Bus/ACTIVE_DESKTOP";
	
	/**
	 * Channel is used by the active frame to command
	 * the active workspace.
	 */
	public static final String BUS_ACTIVE_WORKSPACE           = "Bus/ACTIVE_WORKSPACE";
	
	/**
	 * Channel is used by the active frame to command
	 * the active worksheet.
	 */
	public static final String BUS_ACTIVE_WORKSHEET           = "Bus/ACTIVE_WORKSHEET";

	/**
	 * Channel is used by the root desktop to command all
	 * detached workspace frames.
	 */
	public static final String BUS_ALL_DETACHED_WORKSPACES            = "Bus/ALL_DETACHED_WORKSPACES";

	/**
	 * Channels is used by the active detached frame to command
	 * the active detached workspace.
	 */
	public static final String BUS_ACTIVE_DETACHED_WORKSPACE         = "Bus/ACTIVE_DETACHED_WORKSPACE";

	/**
	 * Channels is used by the active detached frame to command
	 * the active detached worksheet.
	 */
	public static final String BUS_ACTIVE_DETACHED_WORKSHEET         = "Bus/ACTIVE_DETACHED_WORKSHEET";
}
