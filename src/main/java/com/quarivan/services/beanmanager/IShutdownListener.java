/*
 * Callback that BeanAgent.shutdown invokes on each registered listener.
 */
package com.quarivan.services.beanmanager;

public interface IShutdownListener
{
	public void shutdownReceived(ShutdownEvent event);
}
