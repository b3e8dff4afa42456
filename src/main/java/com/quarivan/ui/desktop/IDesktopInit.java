package com.quarivan.ui.desktop;

/**
 * IDesktopInit provides callbacks invoked around the realization of the
 * desktop.
 * 
 */
public interface IDesktopInit
{
	/**
	 * Invoked before the desktop is realized.
	 * @param desktop The hosting desktop.
	 */
	public void beforeRealized(Desktop desktop);
	
	/**
	 * Invoked after the desktop is realized.
	 * @param desktop The hosting desktop.
	 */
	public void afterRealized(Desktop desktop);
}
