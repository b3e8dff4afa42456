/*
 * Defines the JNDI names under which the program's services are bound and looked up. Each is a
 * FlatName made from three strings: a slash-separated path, a fully qualified type name and a
 * description. NamingService binds implementations under these names, and callers cast lookup
 * results to the type named in the second string, as NamingService does for IPreferenceManager.
 */
package com.quarivan.services;

import com.quarivan.jndi.FlatName;
import com.quarivan.jndi.INameParts;

import javax.naming.Name;

public interface IServiceNames extends INameParts
{
	public final static Name SVC_PREFERENCE_MANAGER = 
		new FlatName(
			"Service/PreferenceManager",
			"com.quarivan.services.IPreferenceManager",
			"Provides the preference manager for configuring the desktop.");
	public final static Name SVC_DESKTOP = 
		new FlatName(
			"Service/Desktop",
			"com.quarivan.services.IDesktop",
			"Provides access to the desktop that holds all of the components.");
	/**
	 * NamingService binds the class named by the preference jndi.bind.userManager here, or
	 * UserManagerImpl when that preference is unset or its class fails to load.
	 */
	public final static Name SVC_USER_MANAGER = 
		new FlatName(
			"Service/UserManager",
			"com.quarivan.services.IUserManager",
			"Provides the user manager for configuring the user environment.");
	public final static Name SVC_BEAN_MANAGER= 
		new FlatName(
			"Service/BeanManager",
			"com.quarivan.services.IBeanManager",
			"Provides the bean manager for managing the bean agents. This service is internal use only.");
	public final static Name SVC_PERSISTENCE_MANAGER = 
		new FlatName(
			"Service/PersistenceManager",
			"com.quarivan.services.IPersistenceManager",
			"Provides the persistence service for storing workspaces and serializable objects.");
	/**
	 * bindCommandSpace binds a new CommandSpace here when the lookup returns null or throws.
	 */
	public final static Name SVC_COMMAND_SPACE = 
		new FlatName(
			"Service/CommandSpace",
			"com.quarivan.services.ICommandSpace",
			"Provides the command space service for managing command buses.");
	public final static Name SVC_MESSAGE_RESOURCE = 
		new FlatName(
			"Service/MessageResource",
			"com.quarivan.services.IMessageResource",
			"Provides the resources obtained from the XML resource file for managing messages.");
	public final static Name SVC_MESSAGE_MANAGER = 
		new FlatName(
			"Service/MessageManager",
			"com.quarivan.services.IMessageManager",
			"Provides the message management service that hides the transport layer.");
	/**
	 * Unlike the other entries, the type string names the class SmartEventQueueManager rather than
	 * an interface.
	 */
	public final static Name SVC_EVENT_QUEUE_MANAGER = 
		new FlatName(
			"Service/EventQueueManager",
			"com.quarivan.message.eventq.SmartEventQueueManager",
			"Provides Smart Event Queues.");
	public final static Name SVC_JDBC_CONNECTION_POOL_MANAGER = 
		new FlatName(
			"Service/JDBCConnectionPoolName",
			"com.quarivan.services.IJDBCConnectionPoolManager",
			"Provides the JdBC connection pool manager which contains the connection pools defined in the XML resource file.");
	/**
	 * NamingService binds this only in doBindMessageManager, together with the message manager and
	 * the other messaging services.
	 */
	public final static Name SVC_MESSAGE_CACHE = 
		new FlatName(
			"Service/MessageCache",
			"com.quarivan.services.IMessageCache",
			"Provides the message cache that contains the MRL context identified messages obtained via com.quarivan.message.pubsub.Subscriber.");
	/**
	 * When nothing is bound here, NamingService binds a LoggerImpl created with TYPE_LOG4J.
	 */
	public final static Name SVC_LOGGER = 
		new FlatName(
			"Service/Logger",
			"com.quarivan.services.ILogger",
			"Provides the logger used at the NAF framework level.");
}
