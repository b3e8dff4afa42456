/*
 * Declares per-class log4j Category lookup and a logger type code: 0, 1, or 9 for undefined.
 */
package com.quarivan.services;

import org.apache.log4j.Category;

public interface ILogger
{
	public final static int TYPE_LOG4J = 0;
	public final static int TYPE_JAVA_UTIL_LOGGING = TYPE_LOG4J + 1;
	public final static int TYPE_UNDEFINED = 9;
	
	public Category getLog4JCategory(Class parClazz);
	public int getLoggerType();
}
