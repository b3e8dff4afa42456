package com.quarivan.examples.server;

import com.quarivan.services.message.adapters.JMSTestSupport;
import com.quarivan.stubs.jms.AppServerInitialContextFactory;
import com.quarivan.stubs.jms.OpenMQBroker;

import org.junit.BeforeClass;

/**
 * EchoServer and the XQuery executing on it, both on the Sun queue transport, on an OpenMQ broker
 * in a child JVM (stopped when this JVM ends) named by the application server stand-in.
 */
public class SunEchoServerTest extends EchoServerTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		int port = JMSTestSupport.freePort();
		OpenMQBroker.start(port);
		startWith("org\\.apache\\.activemq\\.jndi\\.ActiveMQInitialContextFactory", AppServerInitialContextFactory.class.getName(),
				"tcp://127\\.0\\.0\\.1:\\d+", "mq://127.0.0.1:" + port,
				"</Properties>", "<Property Name=\"queue.transport\" Value=\"sun\"/></Properties>");
	}
}
