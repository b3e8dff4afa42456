/*
 * Launcher for the JMS server the Sun queue transport talks to: a real OpenMQ 5.1 broker
 * (org.glassfish.mq:imqbroker), listening on 127.0.0.1 only. The broker runs in a child JVM without
 * the JMX modules (its JMX agent needs classes Maven Central does not serve; it then logs "JMX
 * classes not present"). Its imq.home is a new temporary directory holding only the empty
 * lib/props/broker/default.properties it requires (the broker's fallback settings do the rest); the
 * broker and that directory go when this JVM ends. Tests call start(port).
 *
 * Run: OpenMQBroker [port]   (default 7676, the port etc/QueueSun.xml names)
 */
package com.quarivan.stubs.jms;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.StringJoiner;
import java.util.stream.Stream;

public class OpenMQBroker
{
	public static Process start(int port) throws Exception
	{
		final File home = Files.createTempDirectory("naf-openmq").toFile();
		File defaults = new File(home, "lib/props/broker/default.properties");
		defaults.getParentFile().mkdirs();
		defaults.createNewFile();
		String classPath = System.getProperty("java.class.path");
		if (OpenMQBroker.class.getClassLoader() instanceof URLClassLoader) {
			// Under exec:java the project's class path is this loader's, not the JVM's.
			StringJoiner path = new StringJoiner(File.pathSeparator);
			for (URL url : ((URLClassLoader) OpenMQBroker.class.getClassLoader()).getURLs()) {
				path.add(new File(url.toURI()).getPath());
			}
			classPath = path.toString();
		}
		File out = new File(home, "broker.out");
		final Process broker = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--limit-modules", "java.base,java.logging,java.naming,java.xml,java.sql,java.desktop,java.rmi,jdk.unsupported",
				"--add-exports", "java.base/sun.security.action=ALL-UNNAMED", "-Dimq.home=" + home, "-cp", classPath,
				"com.sun.messaging.jmq.jmsserver.Broker", "-port", String.valueOf(port), "-Dimq.hostname=127.0.0.1")
				.redirectErrorStream(true).redirectOutput(out).start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run()
			{
				broker.destroy();
				try {
					broker.waitFor();
					try (Stream<Path> files = Files.walk(home.toPath())) {
						files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		while (true) {
			String output = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
			if (output.contains("[B1039]")) {
				return broker;
			}
			if (!broker.isAlive()) {
				throw new IllegalStateException("The OpenMQ broker ended:\n" + output);
			}
			Thread.sleep(100);
		}
	}

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7676;
		Process broker = start(port);
		System.out.println("OpenMQ broker listening on mq://127.0.0.1:" + port);
		// Runs until it is stopped (Ctrl-C); the shutdown hook ends the broker.
		broker.waitFor();
	}
}
