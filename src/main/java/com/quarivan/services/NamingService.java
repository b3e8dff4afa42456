/*
 * Creates one shared JNDI InitialContext backed by the flat provider and binds the program's
 * services into it under the IServiceNames entries. initialize binds the preference manager first,
 * then the persistence manager, logger and command space, each only if a lookup finds nothing.
 * Unless jndi.bind.messageManager disables it, bindMessageManager then adds the messaging
 * services, the user manager and the queue threshold. bindApplicationServices runs last.
 */
package com.quarivan.services;

import com.quarivan.commandspace.CommandSpace;
import com.quarivan.message.eventq.SmartEventQueueManager;
import com.quarivan.services.impl.LoggerImpl;
import com.quarivan.services.impl.MessageCacheImpl;
import com.quarivan.services.impl.PersistenceManagerImpl;
import com.quarivan.services.impl.PreferenceManagerImpl;
import com.quarivan.services.impl.UserManagerImpl;
import com.quarivan.services.message.JDBCConnectionPoolMananger;
import com.quarivan.services.message.MessageManager;
import com.quarivan.services.message.MessageResource;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * NamingService provides fine-grained unrestricted access to all services. 
 * It provides the JNDI InitialContext that specifies a strategy
 * for creating a java.naming.Context for a given name service.
 * 
 */
public class NamingService
{
	/**
	 * Created once by getInitialContext and shared by all methods; doBindMessageManager reads this
	 * field directly, so getInitialContext must have run first.
	 */
	private static InitialContext initial = null;

	public static InitialContext getInitialContext() throws NamingException
	{
		if (initial == null)
		{
			// Uses the flat provider from com.quarivan.jndi, and all services are bound into this
			// one context.
			Hashtable env = new Hashtable(15, .75f);
			env.put(Context.INITIAL_CONTEXT_FACTORY,
					"com.quarivan.jndi.spi.FlatInitialContextFactory");
			env.put(Context.URL_PKG_PREFIXES, "com.quarivan.jndi");
			initial = new InitialContext(env);
		}
		return initial;
	}

	/**
	 * Picks the user manager from the preference jndi.bind.userManager: when it is unset,
	 * UserManagerImpl is bound; when it is set, that class is loaded by name.
	 */
	public static void bindUserManager() throws NamingException
	{
		InitialContext initial = getInitialContext();
		String userManagerClassName = null;

		try
		{
			IPreferenceManager pm = (IPreferenceManager) initial
					.lookup(IServiceNames.SVC_PREFERENCE_MANAGER);
			userManagerClassName = pm
					.getProperty("jndi.bind.userManager");
		}
		catch (NamingException ex)
		{
			// If the preference manager lookup fails, no user manager is bound at all, not even
			// the default.
			return;
		}
	
		if (userManagerClassName == null)
		{
			initial.bind(IServiceNames.SVC_USER_MANAGER, new UserManagerImpl());
		}
		else
		{
			Class cls = null;
			try
			{
				cls = Class.forName(userManagerClassName);
				Class[] classes = cls.getInterfaces();
				initial.bind(IServiceNames.SVC_USER_MANAGER,
						cls.newInstance());
			}
			catch (Exception ex)
			{
				// Any failure while loading, creating or binding the configured class prints the
				// trace and binds UserManagerImpl instead.
				System.err
						.println("****ERROR: UserManager creation error. ");
				ex.printStackTrace();
				System.err
						.println("****Binding the default UserManager.");
				initial.bind(IServiceNames.SVC_USER_MANAGER,
						new UserManagerImpl());
			}
		}
	}

	/**
	 * This is the only path in initialize that binds the user manager and applies the queue
	 * threshold, and it runs only when messaging is enabled.
	 */
	public static void bindMessageManager(URL resourceURL)
			throws NamingException
	{
		Object bound = null;
		try
		{
			InitialContext initial = getInitialContext();
			bound = initial.lookup(IServiceNames.SVC_MESSAGE_MANAGER);
		}
		catch (Exception ex)
		{
			// A lookup that throws is treated like one that returns null, so the messaging group
			// is bound only when no message manager is found.
			bound = null;
		}
		if (bound == null)
			doBindMessageManager(resourceURL);
		
		// Bind the configurable user manager
		bindUserManager ();
		
		// Reset properties
		try {
			InitialContext initial = getInitialContext();
			IPreferenceManager pm = (IPreferenceManager) initial
					.lookup(IServiceNames.SVC_PREFERENCE_MANAGER);
			String value = pm.getProperty("naf.smartEventQueue.cleanCountThreshold");
			if (value != null) {
				// For cleanCountThreshold=500 the manager gets 500; a non-numeric value makes
				// parseInt throw, which is ignored, and no threshold is set.
				SmartEventQueueManager.setQueueCleanCounterThreashold(Integer.parseInt(value));
			}
		} catch (Exception ex) {
			// ignore
		}
	}

	/**
	 * Binding stops at the first NamingException, which propagates to the caller and leaves the
	 * later entries unbound.
	 */
	private static void doBindMessageManager(URL resourceURL)
			throws NamingException
	{
		initial.bind(IServiceNames.SVC_EVENT_QUEUE_MANAGER,
				new SmartEventQueueManager());
		initial.bind(IServiceNames.SVC_JDBC_CONNECTION_POOL_MANAGER,
				new JDBCConnectionPoolMananger());
		MessageResource messageResource = new MessageResource(resourceURL);
		initial.bind(IServiceNames.SVC_MESSAGE_RESOURCE, messageResource);
		MessageManager messageManager = new MessageManager(messageResource);
		initial.bind(IServiceNames.SVC_MESSAGE_MANAGER,
				messageManager);
		initial.bind(IServiceNames.SVC_MESSAGE_CACHE,
				new MessageCacheImpl());
	}

	public static void bindCommandSpace() throws NamingException
	{
		InitialContext initial = getInitialContext();
		try
		{
			// A null lookup result and a NamingException both lead to a fresh CommandSpace; a
			// non-null bound one is kept.
			if (initial.lookup(IServiceNames.SVC_COMMAND_SPACE) == null) {
				CommandSpace commandSpace = new CommandSpace();
				initial.bind(IServiceNames.SVC_COMMAND_SPACE, commandSpace);
			}
		}
		catch (NamingException ex)
		{
			CommandSpace commandSpace = new CommandSpace();
			initial.bind(IServiceNames.SVC_COMMAND_SPACE, commandSpace);
		}
	}
	
	/**
	 * Binds extra services from preferences: jndi.bind.service.names is a comma-separated list,
	 * and each name needs a jndi.bind.service.NAME.class entry.
	 */
	public static void bindApplicationServices() throws NamingException
	{
		InitialContext initial = getInitialContext();
		IPreferenceManager pm = (IPreferenceManager) initial
				.lookup(IServiceNames.SVC_PREFERENCE_MANAGER);
		String serviceNames = pm
				.getProperty("jndi.bind.service.names");
		if (serviceNames == null) {
			return;
		}
		// For the value quotes, orders the second token has a leading space, which trim removes
		// before the .class key is built.
		StringTokenizer st = new StringTokenizer(serviceNames, ",");
		while (st.hasMoreTokens()) {
			String serviceName = st.nextToken();
			serviceName = serviceName.trim();
			String className = pm
					.getProperty("jndi.bind.service."
							+ serviceName
							+ ".class");
			pm.getProperty ("jndi.bind.service."
					+ serviceName
					+ ".description");
			if (className == null) {
				continue;
			}
			// Load and instantiation failures skip just that service; a NamingException from bind
			// is not caught and ends the whole method.
			try {
				Class cls = Class.forName(className);
				// Bound under the plain name string, such as orders, not under a FlatName from
				// IServiceNames.
				initial.bind(serviceName, cls.newInstance());
			} catch (ClassNotFoundException | IllegalAccessException
					| InstantiationException ex) {
				// ignore
			}
		}
	}

	/**
	 * Initializes all JNDI services. This method must be called before using
	 * any of the JNDI services.
	 */
	public static void initialize(String[] args) throws NamingException
	{		
		String preferenceURLPath = System.getProperty("preferenceURL");
		InitialContext initial = NamingService.getInitialContext();

		// Preference Manager
		IPreferenceManager preferenceManager = null;
		try
		{
			// Preferences are bound first because the later steps read their settings from it.
			// One already bound (by the desktop) is used as it is.
			preferenceManager = (IPreferenceManager) initial.lookup(IServiceNames.SVC_PREFERENCE_MANAGER);
			if (preferenceManager == null) {
				preferenceManager = new PreferenceManagerImpl(args, preferenceURLPath);
				initial.bind(IServiceNames.SVC_PREFERENCE_MANAGER, preferenceManager);
			}
		}
		catch (NamingException ex)
		{
			preferenceManager = new PreferenceManagerImpl(args, preferenceURLPath);
			initial.bind(IServiceNames.SVC_PREFERENCE_MANAGER, preferenceManager);
		}

		// Persistence Manager
		try
		{
			if (initial.lookup(IServiceNames.SVC_PERSISTENCE_MANAGER) == null) {
				initial.bind(IServiceNames.SVC_PERSISTENCE_MANAGER,
						new PersistenceManagerImpl());
			}
		}
		catch (NamingException ex)
		{
			initial.bind(IServiceNames.SVC_PERSISTENCE_MANAGER,
					new PersistenceManagerImpl());
		}
		
		try {
			if (initial.lookup(IServiceNames.SVC_LOGGER) == null) {
				initial.bind(IServiceNames.SVC_LOGGER, new LoggerImpl(ILogger.TYPE_LOG4J));
			}
		} catch (NamingException ex) {
			initial.bind(IServiceNames.SVC_LOGGER, new LoggerImpl(ILogger.TYPE_LOG4J));
		}
		
		// The message manager is optional.
		bindCommandSpace();
		String messageManagerOn = null;
		if (preferenceManager != null) {
			messageManagerOn = preferenceManager.getProperty("jndi.bind.messageManager");
		}
		// An unset value counts as on; any value other than true, ignoring case, skips messaging
		// and with it the user manager binding.
		if (messageManagerOn == null || messageManagerOn.equalsIgnoreCase("true")) {
			String xmlURLPath = preferenceManager.getProperty("application.xmlResourceURL");
			if (xmlURLPath == null) {
				// default resource path
				xmlURLPath = "etc/naf.xml";
			}

			try
			{
				// new URL(context, spec) resolves the path against the code base: /app/ plus
				// etc/naf.xml gives /app/etc/naf.xml, while a spec with its own protocol replaces
				// the code base.
				bindMessageManager(new URL(preferenceManager.getCodeBaseURL(), xmlURLPath));
			}
			catch (MalformedURLException ex)
			{
				// On a malformed URL the trace is printed, the messaging services, the user
				// manager and the threshold are skipped, and initialization goes on.
				ex.printStackTrace();
			}
		}
		
		// Bind application services
		bindApplicationServices();
	}
}
