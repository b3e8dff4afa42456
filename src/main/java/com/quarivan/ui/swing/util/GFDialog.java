package com.quarivan.ui.swing.util;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * GFDialog displays error messages in an encapsulated error dialog upon
 * terminal exceptions only.
 * 
 */
public class GFDialog extends JDialog
{
	private static ErrorMessageDialog errorMessageDialog;

	public GFDialog(Frame frame, String title, boolean modal)
	{
		super(frame, title, modal);
	}

	public GFDialog()
	{
		this((Frame) null, "", false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Component#addNotify()
	 */
	public void addNotify()
	{
		super.addNotify();

		// One error dialog is shared by all GFDialogs. It is created on the first addNotify and
		// owned by the first GFDialog to be displayed.
		if (errorMessageDialog == null) {
			errorMessageDialog = new ErrorMessageDialog(this, "Error", true);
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
		// Uses the first non-null message found walking down the cause chain. Example: a wrapper
		// with no message around a cause saying "x" shows "x". Requires addNotify to have run and
		// pThrowable to be non-null.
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
		// The dialog is packed to fit its content before it is centered on this dialog.
		errorMessageDialog.pack();
		errorMessageDialog.setResizable(true);
		errorMessageDialog.setLocationRelativeTo(this);
		errorMessageDialog.setVisible(true);
	}

}
