/*
 * Stand-in for an application server's naming service, where QueryNaflet and
 * SampleTXExecutionNaflet find their UserTransaction (JMSQueueAdapter property transaction.name).
 * The connection factory and the destinations come from ActiveMQ's JNDI, as in the other configs;
 * one StandInUserTransaction is bound beside them under "javax.transaction.UserTransaction".
 * ActiveMQ's JNDI can't bind, and a JTA package can't drive the transports' sessions: they are
 * non-transacted QueueSessions made once from a QueueConnectionFactory, and the enlisting factory of
 * a transaction manager (Atomikos's AtomikosConnectionFactoryBean, for one) is no
 * QueueConnectionFactory. So the transaction is the plain stand-in.
 * With an OpenMQ address as provider URL (mq://host:port, etc/QueueSun.xml), the connection factories
 * are OpenMQ's com.sun.messaging.QueueConnectionFactory (the Sun transport sets its broker host and
 * port from the MRL) and dynamicQueues/NAME gives OpenMQ's com.sun.messaging.Queue NAME.
 */
package com.quarivan.stubs.jms;

import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.transaction.UserTransaction;

import org.apache.activemq.jndi.ActiveMQInitialContextFactory;
import org.apache.activemq.jndi.LazyCreateContext;
import org.apache.activemq.jndi.ReadOnlyContext;

public class AppServerInitialContextFactory extends ActiveMQInitialContextFactory
{
	public static final String USER_TRANSACTION = "javax.transaction.UserTransaction";

	/** One transaction service per process, as an application server has. */
	private static final UserTransaction userTransaction = new StandInUserTransaction();

	protected ReadOnlyContext createContext(Hashtable environment, Map<String, Object> data)
	{
		data.put(USER_TRANSACTION, userTransaction);
		if (String.valueOf(environment.get(Context.PROVIDER_URL)).startsWith("mq://")) {
			for (String name : getConnectionFactoryNames(environment)) {
				data.put(name, new com.sun.messaging.QueueConnectionFactory());
			}
			data.put("dynamicQueues", new LazyCreateContext() {
				protected Object createEntry(String name)
				{
					com.sun.messaging.Queue queue = new com.sun.messaging.Queue();
					queue.setName(name);
					return queue;
				}
			});
		}
		return super.createContext(environment, data);
	}
}
