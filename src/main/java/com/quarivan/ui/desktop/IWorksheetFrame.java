/*
 * Lists the services a host window gives to worksheets: preferences, status messages, the cursor,
 * the focused Workspace, bean bar icons and closing a transient popup.
 */
package com.quarivan.ui.desktop;

import java.awt.Cursor;

import javax.swing.ImageIcon;

public interface IWorksheetFrame {
	PreferenceManager getPreferenceManager();

	void setStatusMessage(String message);

	boolean isStandalone();

	Cursor getCursor();

	void setCursor(Cursor cursor);

	Workspace getFocusedWorkspace();

	void addIconToBeanBar(String topic, String command, String tip, ImageIcon icon, String beanName);

	void ensureTransientPopupIsClosed();
}
