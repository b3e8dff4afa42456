package com.quarivan.naflet;

import com.quarivan.services.IMessageManager;
import com.quarivan.services.IPreferenceManager;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;
import com.quarivan.services.impl.LoggerImpl;
import com.quarivan.services.impl.PersistenceManagerImpl;
import com.quarivan.services.impl.PreferenceManagerImpl;
import com.quarivan.util.StringManipulator;

import java.net.MalformedURLException;
import java.net.URL;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * NafletLauncher brings in Naflets to launch and run. NafletLauncher is a
 * daemonic thread.
 */
public class NafletLauncher extends Thread
{
   /**
    * Naflet Launcher thread group.
    */
   static ThreadGroup nafletLauncherThreadGroup = new ThreadGroup("Naflets");
   
   /**
    * Preference Manager service instance reference.
    */
   protected IPreferenceManager preferenceManager;
   
   /**
    * Creates a Naflet launcher thread. All objects are bound to JNDI for
    * use by this and other threads.
    * @param args Command line arguments passed to the preference manager.
    */
   public NafletLauncher(String args[])
   {
      // Places the launcher in the shared "Naflets" thread group.
      super(nafletLauncherThreadGroup, "NafletLauncher");
      StringManipulator.getShortClassName(getClass().getName());
      setName(StringManipulator.getShortClassName(getClass().getName()));
      // All binding, and the start of the naflets, happens here on the caller's thread, before
      // start() is ever called.
      jndiInit(args);
   }
   
   /**
    * Provisions JNDI entries in a local JVM.
    * @param args Command line arguments passed to the preference manager.
    */
   private void jndiInit(String[] args)
   {
      // Get preference URL and create Preference Manager
      String preferenceURLPath = System.getProperty("preferenceURL");
      try {
         InitialContext initial = NamingService.getInitialContext();
         // This must be bound first, because the steps below read properties and the codebase URL
         // from it.
         preferenceManager = new PreferenceManagerImpl(args, preferenceURLPath);
         initial.bind(IServiceNames.SVC_PREFERENCE_MANAGER, preferenceManager);
         
         // Persistence
         initial.bind(IServiceNames.SVC_PERSISTENCE_MANAGER, new PersistenceManagerImpl());
         
         // Logger
         initial.bind(IServiceNames.SVC_LOGGER, new LoggerImpl(0));

         // Command Space
         NamingService.bindCommandSpace();

		// Message Manager, bound unless jndi.bind.messageManager is set to
		// something other than true
		String messageManagerOn = preferenceManager
				.getProperty("jndi.bind.messageManager");
		// A missing value or any casing of "true" binds the message manager. Any other value skips
		// it.
		if (messageManagerOn == null  // default: true
				|| messageManagerOn.equalsIgnoreCase("true")) {
			String xmlURLPath = preferenceManager
					.getProperty("application.xmlResourceURL");
			if (xmlURLPath == null) {
				// A relative path is resolved against the codebase URL.
				xmlURLPath = "etc/nafletlancher.xml";
			}
			try {
				NamingService.bindMessageManager(new URL(
						preferenceManager.getCodeBaseURL(), xmlURLPath));
				// The manager is looked up only after it is bound, so startNaflets runs on the
				// bound instance.
				IMessageManager messageManager = (IMessageManager) initial
						.lookup(IServiceNames.SVC_MESSAGE_MANAGER);
				messageManager.startNaflets();
			} catch (MalformedURLException mfe) {
				throw new IllegalStateException("Bad message configuration URL", mfe);
			}
		}

		// Application
		NamingService.bindApplicationServices();

         
      } catch (NamingException ex) {
         throw new IllegalStateException("JNDI initialisation failed", ex);
      }
      
   }
   
   public synchronized void run()
   {
      while (true) {
         try {
            // No notify is issued in this class, so the thread stays parked. An interrupt is
            // printed, and the loop waits again.
            wait();   // run forever
         } catch (InterruptedException ex) {
            ex.printStackTrace();
         }
      }
   }
   
   /**
    * Displays command usage.
    */
   private static void usage()
   {
      System.out.println("Usage: java [-DcodeBaseURL=<spec>] [-DpreferenceURL=<spec>] NafletLauncher");
      System.out.println("       Example: java -DcodeBaseURL=file:/c:/naf/ -DpreferenceURL=etc/preference.properties NafletLauncher");
   }
   
   /**
    * The main method for the Naflet launcher.
    * @param args Command line arguments passed to the preference manager.
    */
   public static void main(String args[])
   {
      NafletLauncher nafletLauncher = new NafletLauncher(args);
      // This must be set before start(), or the call throws IllegalThreadStateException. As a
      // daemon, this thread does not keep the JVM running: main waits on it, so the naflets run.
      nafletLauncher.setDaemon(true);
      nafletLauncher.start();      
      try {
         nafletLauncher.join();
      } catch (InterruptedException ex) {
         ex.printStackTrace();
      }
   }   
  
}
