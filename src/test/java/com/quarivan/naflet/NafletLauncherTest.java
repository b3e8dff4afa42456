/*
 * Runs NafletLauncher.main in a daemon thread against a temporary code base that holds a
 * preference file and a launcher XML. It then checks that exactly the enabled naflets whose class
 * loads are started, each with its named property set, that main keeps running, and that the
 * launcher bound its services, including the message manager switched on by the preference file.
 */
package com.quarivan.naflet;

import static org.junit.Assert.*;

import com.quarivan.services.IPreferenceManager;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.naming.InitialContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NafletLauncherTest
{
	/**
	 * Shared by every GreetingNaflet instance and the test; guarded by its own monitor, which is
	 * notified on each start.
	 */
	static final List<String> started = new ArrayList<String>();

	/** A naflet for the launcher's configuration: it notes its greeting when started. */
	public static class GreetingNaflet implements INaflet
	{
		private String greeting;

		/**
		 * Returning true lets the launcher go on to start the naflet.
		 */
		public boolean initNaflet(Properties properties)
		{
			greeting = properties.getProperty("greeting");
			return true;
		}

		public void startNaflet()
		{
			synchronized (started) {
				started.add(greeting);
				started.notifyAll();
			}
		}

		public void stopNaflet()
		{
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test(timeout = 20000)
	public void launcherBindsServicesStartsNafletsAndStaysUp() throws Exception
	{
		File etc = folder.newFolder("etc");
		write(new File(etc, "preference.properties"), "jndi.bind.messageManager=true\n");
		String naflet = GreetingNaflet.class.getName();
		// Four entries: two enabled GreetingNaflets using property sets "en" and "fr", one
		// disabled, and one whose class does not exist, so only "hello" and "bonjour" should be
		// started.
		write(new File(etc, "nafletlancher.xml"), "<NAF><PropertiesList>"
				+ "<Properties Name='en'><Property Name='greeting' Value='hello'/></Properties>"
				+ "<Properties Name='fr'><Property Name='greeting' Value='bonjour'/></Properties>"
				+ "</PropertiesList><MessageParser/><Naflets>"
				+ "<Naflet Name='one' ClassName='" + naflet + "' PropertiesName='en'/>"
				+ "<Naflet Name='two' ClassName='" + naflet + "' PropertiesName='fr'/>"
				+ "<Naflet Name='off' ClassName='" + naflet + "' PropertiesName='en' Enabled='false'/>"
				+ "<Naflet Name='typo' ClassName='com.quarivan.NoSuchNaflet'/>" // printed and skipped
				+ "</Naflets></NAF>");
		// Set before main runs; codeBaseURL points at the temporary folder that holds etc/.
		System.setProperty("codeBaseURL", folder.getRoot().toURI().toString());
		System.setProperty("preferenceURL", "etc/preference.properties");

		Thread main = new Thread() {
			public void run()
			{
				NafletLauncher.main(new String[] { "CONTEXT", "-d", "200" });
			}
		};
		// A daemon, because main does not return and must not keep the JVM alive after the test.
		main.setDaemon(true);
		main.start();
		synchronized (started) {
			while (started.size() < 2) {
				started.wait();
			}
		}
		// A further 300 ms gives a late third start, such as the disabled naflet, time to show up
		// before the count is checked.
		Thread.sleep(300);
		assertTrue(started.contains("hello") && started.contains("bonjour"));
		assertEquals(2, started.size());
		assertTrue("main waits on the launcher", main.isAlive());

		InitialContext initial = NamingService.getInitialContext();
		IPreferenceManager pm = (IPreferenceManager) initial.lookup(IServiceNames.SVC_PREFERENCE_MANAGER);
		// The launcher's arguments are kept unchanged by the preference manager.
		assertArrayEquals(new String[] { "CONTEXT", "-d", "200" }, pm.getArgs());
		assertNotNull(initial.lookup(IServiceNames.SVC_PERSISTENCE_MANAGER));
		assertNotNull(initial.lookup(IServiceNames.SVC_LOGGER));
		assertNotNull(initial.lookup(IServiceNames.SVC_COMMAND_SPACE));
		assertNotNull(initial.lookup(IServiceNames.SVC_USER_MANAGER));
		assertNotNull(initial.lookup(IServiceNames.SVC_MESSAGE_MANAGER));
	}

	static void write(File file, String text) throws Exception
	{
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}
}
