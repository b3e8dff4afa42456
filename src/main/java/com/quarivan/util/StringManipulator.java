package com.quarivan.util;

/**
 * String helpers.
 */
public class StringManipulator
{
	/**
	 * Returns the class name without its package, e.g. "NafletLauncher" for
	 * "com.quarivan.naflet.NafletLauncher".
	 */
	public static String getShortClassName(String className)
	{
		return className.substring(className.lastIndexOf('.') + 1);
	}

	/**
	 * Returns the short class name of the specified object's class.
	 */
	public static String getShortClassName(Object object)
	{
		return getShortClassName(object.getClass().getName());
	}
}
