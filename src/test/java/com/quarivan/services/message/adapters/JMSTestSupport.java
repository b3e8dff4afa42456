package com.quarivan.services.message.adapters;

import com.quarivan.services.NamingService;
import com.quarivan.stubs.jms.ActiveMQBroker;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.activemq.broker.BrokerService;

/**
 * For the JMS tests: an ActiveMQ broker in this JVM on a free loopback port, a code base whose
 * etc/ holds the project's etc files (and the test ones) pointed at that port, and programs started
 * from their main in other processes.
 */
public class JMSTestSupport
{
	static BrokerService broker;
	static File codeBase;
	static final List<Process> processes = new ArrayList<Process>();

	/** Starts the broker and the code base and binds the message manager of etc/config. */
	public static void start(String config) throws Exception
	{
		NamingService.bindMessageManager(new File(startBroker(), "etc/" + config).toURI().toURL());
		NamingService.bindCommandSpace();
	}

	/** Starts the broker and returns a code base whose etc/ holds the project's etc files pointed at it. */
	public static File startBroker() throws Exception
	{
		int port = freePort();
		broker = ActiveMQBroker.start(port);
		codeBase = Files.createTempDirectory("naf-jms").toFile();
		codeBase.deleteOnExit();
		File etc = new File(codeBase, "etc");
		etc.mkdir();
		etc.deleteOnExit();
		List<File> files = new ArrayList<File>(Arrays.asList(new File(new File(new URL(System.getProperty("codeBaseURL")).toURI()), "etc").listFiles()));
		files.addAll(Arrays.asList(new File(JMSTestSupport.class.getResource("/jms").toURI()).listFiles()));
		for (File file : files) {
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			Files.write(new File(etc, file.getName()).toPath(), text.replace("61616", String.valueOf(port)).getBytes(StandardCharsets.UTF_8));
			new File(etc, file.getName()).deleteOnExit();
		}
		return codeBase;
	}

	public static int freePort() throws Exception
	{
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/** Starts the main class in another JVM with the code base; its output goes to the returned file. */
	public static File spawn(String mainClass, String... args) throws Exception
	{
		List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-DcodeBaseURL=" + codeBase.toURI()));
		for (String arg : args) {
			if (arg.startsWith("-D")) {
				command.add(arg);
			}
		}
		command.add(mainClass);
		for (String arg : args) {
			if (!arg.startsWith("-D")) {
				command.add(arg);
			}
		}
		File out = File.createTempFile("naf-jms", ".out");
		out.deleteOnExit();
		processes.add(new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start());
		return out;
	}

	/** Waits until the output holds the text and returns the output. */
	public static String waitFor(File out, String text) throws Exception
	{
		while (true) {
			InputStream in = Files.newInputStream(out.toPath());
			String output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			in.close();
			if (output.contains(text)) {
				return output;
			}
			Thread.sleep(100);
		}
	}

	public static void stopProcesses() throws Exception
	{
		for (Process process : processes) {
			process.destroy();
			process.waitFor();
		}
		processes.clear();
	}

	public static void stop() throws Exception
	{
		stopProcesses();
		broker.stop();
	}
}
