package com.quarivan.naflet;

import java.util.Properties;

/**
 * INaflet defines interfaces for Naflet plug-ins.
 */
public interface INaflet
{
	/**
	 * Initializes this Naflet with the specified properties.
	 * 
	 * @param properties
	 *            Naflet properties
	 * @return true if Naflet initialization succeeded.
	 */
	public boolean initNaflet(Properties properties);

	/**
	 * Starts the Naflet action.
	 */
	public void startNaflet();

	/**
	 * Stops the Naflet operation.
	 */
	public void stopNaflet();
}
