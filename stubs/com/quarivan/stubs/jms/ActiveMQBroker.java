/*
 * Launcher for the JMS server the JMS adapters talk to: a real ActiveMQ 5.18.6 broker
 * (org.apache.activemq:activemq-broker). That artifact has no main of its own, so this starts its
 * BrokerService, non-persistent, listening on 127.0.0.1 only. Tests call start(port) in-process.
 *
 * Run: ActiveMQBroker [port]   (default 61616, the port etc/*.xml name)
 */
package com.quarivan.stubs.jms;

import org.apache.activemq.broker.BrokerService;

public class ActiveMQBroker
{
	public static BrokerService start(int port) throws Exception
	{
		BrokerService broker = new BrokerService();
		broker.setBrokerName("naf");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.setTmpDataDirectory(new java.io.File(System.getProperty("java.io.tmpdir"), "naf-activemq"));
		broker.addConnector("tcp://127.0.0.1:" + port);
		broker.start();
		broker.waitUntilStarted();
		return broker;
	}

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 61616;
		BrokerService broker = start(port);
		System.out.println("ActiveMQ broker listening on tcp://127.0.0.1:" + port);
		// The broker's threads are daemons: wait here until it stops (Ctrl-C).
		broker.waitUntilStopped();
	}
}
