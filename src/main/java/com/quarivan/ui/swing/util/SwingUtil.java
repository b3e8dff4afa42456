package com.quarivan.ui.swing.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.HashMap;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class SwingUtil {

	/**
	 * Returns the top-left corner of the pop-up menu relative to the given
	 * component, shifted left and/or up if the menu would otherwise be
	 * clipped at the right or bottom border of the screen.
	 * 
	 * @param pm
	 *            pop-up menu
	 * @param comp
	 *            component in whose coordinate space the menu is shown
	 * @param x
	 *            x-coord of the popup menu specified in the call to show()
	 * @param y
	 *            y-coord of the popup menu specified in the call to show()
	 * @return origin point of the pop-up menu relative to the given component
	 */
	public static Point getPopupMenuOrigin(JPopupMenu pm, Component comp, int x, int y)
	{

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension pmSize = pm.getSize();
		Point absoluteLoc = comp.getLocationOnScreen(); // an absolute screen point
		// A width of 0 means the menu has not been laid out yet.
		if (pmSize.width == 0) {
			// Preliminary calculation of the menu size. It is obtained by the UI
			// delegate.
			pmSize = pm.getPreferredSize();
		}

		// Below let (x, y) be the corner of the menu that is closest to the pop-up trigger point.
		
		int clippedWidth = screenSize.width - (x + absoluteLoc.x);
		// Example: screen 1920 wide, component at x 1800, x=50, menu width 150. clippedWidth is
		// 1920-1850=70, which is less than 150, so x becomes -100.
		int clippedHeight = screenSize.height - (y + absoluteLoc.y);
		if (clippedWidth < pmSize.width) {
			// The menu flips to the left of the trigger point instead of being pushed just far
			// enough to fit.
			x -= pmSize.width;
		}
		if (clippedHeight < pmSize.height) {
			y -= pmSize.height;
		}

		// Now x and y represent the top-left corner of the pop-up menu
		return new Point(x, y);
	}

	// ====================================================================
	//
	// Dialog Supports
	//
	// ====================================================================
	private static HashMap errorDialogMap = new HashMap(5, 0.75f);

	/**
	 * Find the nearest ancestor Frame in the container hierarchy.
	 */
	public static Frame findAncestorFrame(Component comp)
	{
		// The search starts at the parent, so comp itself is never returned even if it is a Frame.
		if (comp == null) {
			return null;
		}
		Container p = comp.getParent();
		while (p != null) {
			if (p instanceof Frame) {
				return (Frame) p;
			}
			p = p.getParent();
		}
		return null;
	}

	/**
	 * Centers the specified frame with respect to the screen.
	 * 
	 * @param frame
	 *            The frame to be centered. If null, then this method silently
	 *            returns.
	 */
	public static void centerFrame(Frame frame)
	{
		if (frame == null) {
			return;
		}

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenD = toolkit.getScreenSize();
		Dimension frameD = frame.getSize();
		// Example: a 1920x1080 screen and an 800x600 frame give (560, 240). A frame larger than
		// the screen gets negative coordinates.
		int x = (screenD.width - frameD.width) / 2;
		int y = (screenD.height - frameD.height) / 2;
		frame.setLocation(x, y);
	}
	
	/**
	 * Centers the specified frame with respect to the specified relativeFrame.
	 * 
	 * @param relativeFrame
	 *            The frame relative to the frame getting centered. If null then
	 *            this method calls centerFrame(frame).
	 * @param frame
	 *            The frame to be centered.
	 */
	public static void centerFrame(Frame relativeFrame, Frame frame)
	{
		if (relativeFrame == null) {
			centerFrame(frame);
			return;
		}

		Point loc = relativeFrame.getLocation();
		Dimension relativeFrameD = relativeFrame.getSize();
		Dimension frameD = frame.getSize();
		// Offsets are added to relativeFrame's location, so the result lands in that frame's
		// coordinate space.
		int x = (relativeFrameD.width - frameD.width) / 2;
		int y = (relativeFrameD.height - frameD.height) / 2;
		frame.setLocation(loc.x + x, loc.y + y);
	}

	/**
	 * Positions the specified Frame with respect to the specified RelativeFrame.
	 * @param relativeFrame
	 *            The frame relative to which the frame is positioned. If null
	 *            then the frame is placed at (x, y) on the screen.
	 * @param frame
	 *            The frame to be positioned.
	 * @param x            
	 * @param y
	 */
	public static void positionFrame(Frame relativeFrame, Frame frame, int x, int y)
	{
		if (relativeFrame == null) {
			// Without a relative frame, x and y are used directly as the location.
			frame.setLocation(x, y);
			return;
		}

		Point loc = relativeFrame.getLocation();
		frame.setLocation(loc.x+x, loc.y+y);
	}
	
	/**
	 * Centers the specified dialog with respect to the screen.
	 * 
	 * @param dialog
	 *            The dialog to be centered. If null then this method silently
	 *            returns.
	 */
	public static void centerDialog(Dialog dialog)
	{
		if (dialog == null) {
			return;
		}

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenD = toolkit.getScreenSize();
		Dimension frameD = dialog.getSize();
		int x = (screenD.width - frameD.width) / 2;
		int y = (screenD.height - frameD.height) / 2;
		dialog.setLocation(x, y);
	}

	/**
	 * Centers the specified dialog with respect to the owner of the dialog. If
	 * the dialog does not have the owner, then the dialog is centered on the
	 * screen.
	 * 
	 * @param dialog
	 *            The dialog to be centered. If null then this method silently
	 *            returns.
	 */
	public static void centerDialogOnOwner(Dialog dialog)
	{
		if (dialog == null) {
			return;
		}

		// The owner may be a Frame or a Dialog. Either works as the reference window.
		Window window = dialog.getOwner();
		if (window == null) {
			centerDialog(dialog);
			return;
		}

		Point loc = window.getLocation();
		Dimension relativeFrameD = window.getSize();
		Dimension frameD = dialog.getSize();
		int x = (relativeFrameD.width - frameD.width) / 2;
		int y = (relativeFrameD.height - frameD.height) / 2;
		dialog.setLocation(loc.x + x, loc.y + y);
	}
	
	/**
	 * Position the specified dialog with respect to the owner of the dialog. If
	 * the dialog does not have the owner, then the dialog is centered on the
	 * screen.
	 * 
	 * @param dialog
	 *            The dialog to be positioned. If null then this method silently
	 *            returns.
	 * @param x x-coordinate relative to the dialog owner
	 * @param y y-coordinate relative to the dialog owner
	 */
	public static void positionDialogRelativeToOwner(Dialog dialog, int x, int y)
	{
		if (dialog == null) {
			return;
		}

		Window window = dialog.getOwner();
		if (window == null) {
			// Without an owner, x and y are ignored and the dialog is centered on the screen.
			centerDialog(dialog);
			return;
		}

		Point loc = window.getLocation();
		dialog.setLocation(loc.x + x, loc.y + y);
	}

	/**
	 * Displays <b>ErrorMessageDialog</b> with the message extracted from
	 * <code>pThrowable</code>'s message chain.
	 * 
	 * @param comp
	 *            Receipient Component that receives the dialog
	 * @param pThrowable
	 *            error
	 * @see ErrorMessageDialog
	 */
	public static void showErrorMessageDialog(Component comp, Throwable pThrowable)
	{
		showErrorMessageDialog(comp, (String) null, pThrowable);
	}

	/**
	 * Displays <b>ErrorMessageDialog</b> with the specified error message.
	 * 
	 * @param comp
	 *            Receipient Component that receives the dialog
	 * @param message
	 *            error message. If null, then the message is extracted from
	 *            <code>pThrowable</code>'s message chain.
	 * @param pThrowable
	 *            error
	 * 
	 * @see ErrorMessageDialog
	 */
	public static void showErrorMessageDialog(Component comp, String message,
		Throwable pThrowable)
	{
		// pThrowable must be non-null whenever message is null or blank, since both the loop and
		// the fallback dereference it.
		Throwable cause = pThrowable;
		if (message == null) {
			// Walks the cause chain until a non-null message appears. An empty message stops the
			// walk and then falls back to the class name.
			do {
				message = cause.getMessage();
				cause = cause.getCause();
			} while (cause != null && message == null);
		}

		if (message == null || message.trim().length() == 0) {
			message = "Error occurred: " + pThrowable.getClass().getName();
		}

		// This is null when comp has no Frame ancestor.
		Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, comp);
		// One dialog is kept per component and reused. Its owner frame is fixed when it is first
		// created.
		ErrorMessageDialog errorMessageDialog = (ErrorMessageDialog) errorDialogMap.get(comp);
		if (errorMessageDialog == null) {
			errorMessageDialog = new ErrorMessageDialog(frame, "Error", true);
			errorDialogMap.put(comp, errorMessageDialog);
		}
		errorMessageDialog.setMessage(message);
		errorMessageDialog.setDetails(pThrowable);
		errorMessageDialog.setResizable(true);
		errorMessageDialog.setLocationRelativeTo(frame);
		errorMessageDialog.setVisible(true);
	}

	/**
	 * Displays <b>ErrorMessageDialog</b> with the specified error message.
	 * 
	 * @param comp
	 *            Receipient Component that receives the dialog
	 * @param errorMessage
	 *            error message displayed.
	 * 
	 * @see ErrorMessageDialog
	 */
	public static void showErrorMessageDialog(Component comp, String errorMessage)
	{

		if (errorMessage == null || errorMessage.trim().length() == 0) {
			errorMessage = "Error occurred: unknown";
		}

		Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, comp);
		ErrorMessageDialog errorMessageDialog = (ErrorMessageDialog) errorDialogMap.get(comp);
		if (errorMessageDialog == null) {
			errorMessageDialog = new ErrorMessageDialog(frame, "Error", true);
			errorDialogMap.put(comp, errorMessageDialog);
		}
		errorMessageDialog.setMessage(errorMessage);
		// Details are cleared so text from an earlier throwable does not linger in the reused
		// dialog.
		errorMessageDialog.setDetails("");
		errorMessageDialog.setResizable(true);
		errorMessageDialog.setLocationRelativeTo(frame);
		errorMessageDialog.setVisible(true);
	}

	/**
	 * Hides and disposes the ErrorMessageDialog associated with the specified
	 * component
	 * 
	 * @param comp
	 *            Components used to map the ErrorMessageDialog that is
	 *            disposed.
	 */
	public static void disposeErrorMessageDialog(Component comp)
	{
		ErrorMessageDialog errorMessageDialog = (ErrorMessageDialog) errorDialogMap.get(comp);
		if (errorMessageDialog != null) {
			errorMessageDialog.setVisible(false);
			// The dialog is removed from the map, so the next show call for this component creates
			// a new instance.
			errorMessageDialog.dispose();
			errorDialogMap.remove(comp);
		}
	}

	/**
	 * Displays a new <b>ErrorMessageDialog</b> with the message extracted from
	 * <code>pThrowable</code>'s message chain.
	 * 
	 * @param comp
	 *            Receipient Component that receives the dialog
	 * @param pThrowable
	 *            error
	 * @see ErrorMessageDialog
	 */
	public static void showNewErrorMessageDialog(Component comp, Throwable pThrowable)
	{
		showNewErrorMessageDialog(comp, (String) null, pThrowable);
	}

	/**
	 * Displays the given error message in a new instance of ErrorMessageDialog.
	 * 
	 * @param comp
	 *            Receipient Component that receives the dialog
	 * @param message
	 *            error message
	 * @param pThrowable
	 *            error
	 * 
	 * @see ErrorMessageDialog
	 */
	public static void showNewErrorMessageDialog(Component comp, String message,
		Throwable pThrowable)
	{
		Throwable cause = pThrowable;
		if (message == null) {
			do {
				message = cause.getMessage();
				cause = cause.getCause();
			} while (cause != null && message == null);
		}

		if (message == null || message.trim().length() == 0) {
			message = "Error occurred: " + pThrowable.getClass().getName();
		}

		Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, comp);
		// A fresh dialog is built on every call and is never stored in errorDialogMap.
		ErrorMessageDialog errorMessageDialog = new ErrorMessageDialog(frame, "Error", true);
		errorMessageDialog.setDisposable(true);
		errorMessageDialog.setMessage(message);
		errorMessageDialog.setDetails(pThrowable);
		errorMessageDialog.setResizable(true);
		errorMessageDialog.setLocationRelativeTo(frame);
		errorMessageDialog.setVisible(true);
	}

}
