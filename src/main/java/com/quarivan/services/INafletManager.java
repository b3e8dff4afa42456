package com.quarivan.services;

import com.quarivan.naflet.INaflet;

/**
 * Naflets are looked up by name. Starting or stopping a name that does not exist does nothing.
 */
public interface INafletManager
{	
	public INaflet[] getAllNaflets();
	
	public INaflet getNaflet(String name);
	
	/**
	 * Starts the Naflet if it exists.
	 * @param name Naflet name
	 */
	public void startNaflet(String name);
	/**
	 * Stops the Naflet if it exists.
	 * @param name Naflet name
	 */
	public void stopNaflet (String name);
	/**
	 * Adds dynamically a new naflet
	 * @param name Naflet name
	 * @param naflet NAflet
	 */
	public void addNaflet(String name, INaflet naflet);
}
