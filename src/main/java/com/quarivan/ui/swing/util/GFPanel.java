package com.quarivan.ui.swing.util;

import java.awt.Frame;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * GFPanel displays error messages in an encapsulated error dialog upon terminal
 * exceptions only.
 *
 */
public class GFPanel extends JPanel
{
	/**
	 * Shared by all GFPanels and created on the first addNotify.
	 */
	private static ErrorMessageDialog errorMessageDialog;

	/**
	 * Creates an instance of this class.
	 */
	public GFPanel()
	{
		setLayout(new GridBagLayout());
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		if (errorMessageDialog == null) {
		    // getAncestorOfClass returns null when the panel does not sit inside a Frame. The
		    // error dialog is then created without an owner frame.
		    Frame frame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, this);
			errorMessageDialog = new ErrorMessageDialog(frame, "Error", true);
		}
	}
	
	/**
	 * Sets the error message text into the error message dialog and shows it.
	 * <p>
	 * Note that this method does not check to see if the exception is a
	 * terminal exception. It is, therefore, the responsibility of the caller
	 * that the exception be a terminal exception.
	 * 
	 * @param pThrowable
	 *            Terminal exception
	 */
	protected void showErrorMessageDialog(Throwable pThrowable)
	{
		// Uses the first non-null message in the cause chain. A blank or absent message falls back
		// to the top throwable's class name. Requires addNotify to have run and pThrowable to be
		// non-null.
		Throwable cause = pThrowable;
		String message;
		do {
			message = cause.getMessage();
			cause = cause.getCause();
		} while (cause != null && message == null);
		if (message == null || message.trim().length() == 0) {
			message = "Error occurred: " + pThrowable.getClass().getName();
		}
		errorMessageDialog.setMessage(message);
		errorMessageDialog.setDetails(pThrowable);
		// No pack() here, so the dialog keeps its current size, which starts at 497x294.
		errorMessageDialog.setResizable(true);
	    Frame frame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, this);
		// With a null frame, the dialog is centered on the screen.
		errorMessageDialog.setLocationRelativeTo(frame);
		errorMessageDialog.setVisible(true);
	}

	/**
	 * Returns the non-package portion of an object's className. For example,
	 * if the object is of type "com.mycompany.ClassX", then this method
	 * returns only "ClassX", not the full name. If the object is null, then
	 * this method return null.
	 * 
	 * @param obj
	 *            The object from which the non-package portion of its class
	 *            name is extracted.
	 */
	private static String getShortClassName(Object obj)
	{
		if (obj == null) {
			return null;
		}
		return GFPanel.getLastToken(obj.getClass().getName(), '.');
	}

	/**
	 * Returns the portion of the string delimited by the specified
	 * delimiter, returning the last string token. For example, if the string
	 * contains "com.mycompany.ClassX" and the delimiter is '.', this
	 * method returns "ClassX".
	 * 
	 * @param str
	 *            The string containing delimited tokens.
	 * @param delimiter
	 *            The delimiter that separates the tokens.
	 * @return the portion after the last delimiter in the specified string.
	 *         If there is no such portion, then it returns the entire string.
	 */
	private static String getLastToken(String str, char delimiter)
	{
		if (str == null)
			return null;
		String token = null;
		int index = str.lastIndexOf(delimiter);
		// No delimiter, or a trailing one, returns the whole string. "ClassX" and "a.b." are
		// returned unchanged.
		if (index == -1 || index >= str.length() - 1) {
			token = str;
		} else {
			token = str.substring(index + 1);
		}
		return token;
	}
}
