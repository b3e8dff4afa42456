package com.quarivan.ui.desktop;

import com.quarivan.commandspace.ICommandSpaceNames;
import com.quarivan.commandspace.IDesktopCommandNames;

/**
 * Holds the command topic and command name strings. Callers pass a TOPIC together with a COMMAND_
 * value to execCommand, for example IDesktopNames.CS_DESKTOP.TOPIC with COMMAND_dockInternalFrame.
 */
public interface IDesktopNames extends ICommandSpaceNames, IDesktopCommandNames
{
	/**
	 * These instances carry no state. They exist so that the nested constants can be reached
	 * through a field, as in CS_DESKTOP.TOPIC.
	 */
	public final static DesktopCommands CS_DESKTOP = new DesktopCommands();
	public final static WorkspaceCommands CS_WORKSPACE = new WorkspaceCommands();
	public final static WorksheetCommands CS_WORKSHEET = new WorksheetCommands();
	
        /**
         * The command topic is "Desktop". The desktop commands stored in the
         * command space include the following:
         *
         * <li>
         * <code>dockInternalFrame</code>
         *
         * <li>
         * <code>showInternalFrameProperties</code>
         *
         * <li>
         * <code>openTransientWorkspace</code>
         *
         * <li>
         * <code>detachInternalFrame</code>
         *
         * <li>
         * <code>closeInternalFrame</code>
         *
         * <li>
         * <code>getDesktop</code>
         *
         * <li>
         * <code>openDesktopLayoutSetup</code>
         */
	final static class DesktopCommands
	{
		/**
		 * Each value matches the name after COMMAND_. These strings are what execCommand receives,
		 * so changing a value makes callers address a different command.
		 */
		public static final String TOPIC = "Desktop";
                public static final String COMMAND_dockInternalFrame = "dockInternalFrame";
                public static final String COMMAND_showInternalFrameProperties = "showInternalFrameProperties";
                public static final String COMMAND_openTransientWorkspace = "openTransientWorkspace";
                public static final String COMMAND_detachInternalFrame = "detachInternalFrame";
                public static final String COMMAND_closeInternalFrame = "closeInternalFrame";
                public static final String COMMAND_openDesktopLayoutSetup = "openDesktopLayoutSetup";
		/**
		 * The commands from here on are not in the list above.
		 */
		public static final String COMMAND_init = "init";
		public static final String COMMAND_getDesktop = "getDesktop";
		public static final String COMMAND_shutdown = "shutdown";
		public static final String COMMAND_exitDesktop = "exitDesktop";
		public static final String COMMAND_prepareToExitDesktop = "prepareToExitDesktop";
		public static final String COMMAND_terminateDesktop = "terminateDesktop";
		public static final String COMMAND_updateBeanBar = "updateBeanBar";
		public static final String COMMAND_dropBean = "dropBean";
	}
	
        /**
         * The command topic is "Workspace". The workspace commands stored in the
         * command space are as follows:
	 *<li><code>worksheetTabbed</code>
         */
	final static class WorkspaceCommands
	{
		public static final String TOPIC = "Workspace";
		public static final String COMMAND_worksheetTabbed = "worksheetTabbed";
	}
	
        /**
         * The command topic is "Worksheet". The worksheet commands stored in the
         * command space are as follows:
	 *<li><code>worksheetTabbed</code>
         */
	final static class WorksheetCommands
	{
		/**
		 * Uses the same command name as Workspace. Only the topic tells the two apart.
		 */
		public static final String TOPIC = "Worksheet";
		public static final String COMMAND_worksheetTabbed = "worksheetTabbed";
	}
}
