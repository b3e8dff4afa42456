/*
 * Lets an application attach shutdown listeners to one BeanPanel and later tear that panel down.
 * remove first notifies every listener through shutdown, then looks up the bean manager by name
 * and drops the agent kept under this panel.
 */
package com.quarivan.services.beanmanager;

import com.quarivan.services.IBeanManager;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;
import com.quarivan.ui.desktop.BeanPanel;

import java.util.ArrayList;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * BeanAgent is not a java bean. It's a helper class that
 * applications use to interact with BeanPanel. BeanAgent
 * provides generic methods that allow applications to control
 * BeanPanel.
 *
 */
public class BeanAgent
{
	private BeanPanel beanPanel;
	private ArrayList shutdownListeners = new ArrayList(5);
	
	public BeanAgent(BeanPanel beanPanel)
	{
		super();
		this.beanPanel = beanPanel;
	}

	public BeanPanel getBeanPanel()
	{
		return beanPanel;	
	}

	public void addShutdownListener(IShutdownListener listener)
	{
		shutdownListeners.add(listener);	
	}

	public void removeShutdownListener(IShutdownListener listener)
	{
		shutdownListeners.remove(listener);	
	}

	public void shutdown()
	{
		if (shutdownListeners.size() == 0)
			return;
		// Dispatch runs over an array snapshot, so a listener that adds or removes listeners
		// during the loop does not disturb this pass.
		Object[] listeners = shutdownListeners.toArray();
		ShutdownEvent event = new ShutdownEvent(this);
		for (int i = 0; i < listeners.length; i++) {
			((IShutdownListener)listeners[i]).shutdownReceived(event);
		}
	}

	public void remove()
	{
		shutdown();
		try {
			InitialContext initial = NamingService.getInitialContext();
			IBeanManager beanManager = (IBeanManager ) initial.lookup(IServiceNames.SVC_BEAN_MANAGER);
			// The manager keys agents by their panel, so the panel, not this agent, is the key.
			beanManager.removeBeanAgent(beanPanel);
		} catch (NamingException ex) {
			ex.printStackTrace();
		}
	}
}
