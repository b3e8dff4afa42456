package com.quarivan.ui.desktop.data;

/**
 * DesktopExitDO is used to determine if the desktop should be exited. It
 * holds the exit severity and a message to display to the user.
 */
public class DesktopExitDO {

	/**
	 * If severity is 0 (EXIT) then exit application
	 */
	public static final int EXIT = 0;
	
	/**
	 * If severity is greater than 0 (WARNING) then warn. The user acknowledgement
	 * is necessary to exit the application.
	 */
	public static final int WARNING = 5;
	
	/**
	 * If severity is greater than or equal to REVOKE then do not exit.
	 */
	public static final int REVOKE = 10;

	/**
	 * Severity of the desktop exit. It may be used to determine the desktop
	 * exit type. By default it is set to EXIT.
	 */
	public int exitSeverity = EXIT;
	
	/**
	 * Message to display to the user.
	 */
	public String message = "";
	
	/**
	 * Constructs a DesktopExitDO instance with no warning message and EXIT
	 * as the exit severity.
	 */
	public DesktopExitDO()
	{
		// A no-arg instance has EXIT severity and an empty, non-null message.
		this(EXIT, "");
	}
	
	/**
	 * Constructs a DesktopExitDO instance.
	 * @param exitSeverity Severity of exit. EXIT if desktop may be exited
	 *                     immediately with no warning, WARNING if the user
	 *                     acknowledgement is required, or REVOKE if the desktop 
	 *                     cannot be exited at the current condition.
	 * @param message Message to display to the user indicating why the desktop
	 *                is not allowed to exit at the current condition.
	 */
	public DesktopExitDO(int exitSeverity, String message)
	{
		super();
		// Severity is stored with no range check. A value such as 7 is above WARNING but below
		// REVOKE. The message is kept as passed, including null.
		this.exitSeverity = exitSeverity;
		this.message = message;
	}
}
