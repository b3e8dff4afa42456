/*
 * Checks NamingService.initialize and bindApplicationServices through the shared InitialContext. A
 * preference manager that is already bound is kept, and the core services are bound beside it. A
 * name in jndi.bind.service.names that has no matching class property is skipped, while the names
 * that have one are bound.
 */
package com.quarivan.services;

import static org.junit.Assert.*;

import com.quarivan.services.impl.PreferenceManagerImpl;

import java.util.HashMap;

import javax.naming.InitialContext;
import javax.naming.Name;

import org.junit.Test;

public class NamingServiceTest
{
	@Test
	public void initializeKeepsABoundPreferenceManagerAndBindsTheRest() throws Exception
	{
		InitialContext initial = NamingService.getInitialContext();
		PreferenceManagerImpl pm = new PreferenceManagerImpl(new String[] { "a", "b" }, null);
		// Bound before initialize, so the identity check below shows that initialize reuses it.
		initial.bind(IServiceNames.SVC_PREFERENCE_MANAGER, pm);
		NamingService.initialize(new String[0]);
		assertSame(pm, initial.lookup(IServiceNames.SVC_PREFERENCE_MANAGER));
		Name[] names = { IServiceNames.SVC_PERSISTENCE_MANAGER, IServiceNames.SVC_LOGGER, IServiceNames.SVC_COMMAND_SPACE,
				IServiceNames.SVC_EVENT_QUEUE_MANAGER, IServiceNames.SVC_MESSAGE_RESOURCE, IServiceNames.SVC_MESSAGE_MANAGER,
				IServiceNames.SVC_MESSAGE_CACHE, IServiceNames.SVC_USER_MANAGER };
		for (int i = 0; i < names.length; i++) {
			assertNotNull(names[i].toString(), initial.lookup(names[i]));
		}
	}

	@Test
	public void aServiceNamedWithoutAClassIsSkipped() throws Exception
	{
		InitialContext initial = NamingService.getInitialContext();
		PreferenceManagerImpl pm = new PreferenceManagerImpl(new String[0], null);
		// "noClass" has no jndi.bind.service.noClass.class entry, while "table" maps to HashMap.
		pm.setProperty("jndi.bind.service.names", "noClass, table");
		pm.setProperty("jndi.bind.service.table.class", "java.util.HashMap");
		// rebind replaces any manager bound earlier; the finally block removes both bindings
		// again.
		initial.rebind(IServiceNames.SVC_PREFERENCE_MANAGER, pm);
		try {
			NamingService.bindApplicationServices();
			assertTrue(initial.lookup("table") instanceof HashMap);
		} finally {
			initial.unbind(IServiceNames.SVC_PREFERENCE_MANAGER);
			initial.unbind("table");
		}
	}
}
