package com.quarivan.services.beanmanager;

import java.util.EventObject;

/**
 * ShutdownEvent indicates that the Bean Panel is to shutdown 
 * any services and prepare to close.
 * 
 *
 */
public class ShutdownEvent extends EventObject
{
	public ShutdownEvent(Object source)
	{
		super(source);
	}
}
