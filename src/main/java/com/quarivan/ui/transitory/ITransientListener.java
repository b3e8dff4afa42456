package com.quarivan.ui.transitory;

import java.awt.event.ActionEvent;

/**
 * TransientListener is a callback interface that must be implemented by
 * the client that uses TransientDialog and TransientPanel.
 *
 */
public interface ITransientListener {
	
	/**
	 * Calls back the client to expose the action event.
	 * @param e the event
	 */
	public void actionPerformed(ActionEvent e);
	
	/**
	 * Called back by TransientDialog and TransientPanel to allow
	 * client to update the GUI.
	 */
	public void refresh();
}
