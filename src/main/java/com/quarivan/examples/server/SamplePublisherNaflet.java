/*
 * Publishes a randomly filled XMapMessage to a context name every delay milliseconds until
 * stopNaflet clears shouldRun. The settings come from init, which parses a context name and a -d
 * delay into static fields. main runs init on its own arguments first, and the constructor then
 * runs init on the arguments it looks up from the preference manager. Because the fields are
 * static and the constructor runs later, its values overwrite the ones main parsed wherever both
 * supply them. startNaflet starts the thread, and initNaflet only returns true.
 */
package com.quarivan.examples.server;

import com.quarivan.message.XMapMessage;
import com.quarivan.message.pubsub.Publisher;
import com.quarivan.naflet.INaflet;
import com.quarivan.services.IPreferenceManager;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;

import java.net.URL;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * SamplePublisherNaflet periodically publishes random data to the context
 * given in the program arguments.
 */
public class SamplePublisherNaflet extends Thread implements INaflet
{
	/**
	 * The constructor replaces this instance with a new Publisher.
	 */
	private Publisher publisher = new Publisher();
	/**
	 * It is written by stopNaflet on the caller's thread and read by the run loop, and volatile
	 * makes that write visible to the loop.
	 */
	private volatile boolean shouldRun = true;
	static String contextName = "CONTEXT";
	static long delay = 1000;

	public SamplePublisherNaflet()
	{
		publisher = new Publisher();
		
		// Use args from preference manager
		try
		{
			InitialContext initial = NamingService.getInitialContext();
			// If the lookup throws a NamingException, it is only printed, and the defaults or the
			// values main parsed stay in effect.
			IPreferenceManager pm = (IPreferenceManager) initial.lookup(IServiceNames.SVC_PREFERENCE_MANAGER);
			String[] args = pm.getArgs();
			init(args);
		} catch (NamingException ex)
		{
			ex.printStackTrace();
		}
	}
	
	private static void init(String[] args)
	{
		for (int i = 0; i < args.length; i++)
		{
			// Any argument other than -d becomes the context name, with the last one winning. A
			// trailing -d ends parsing, an unparsable value keeps the current delay, and a value
			// of zero or less becomes 1000.
			if (args[i].equals("-d"))
			{
				i++;
				if (i >= args.length)
				{
					break;
				}
				try
				{
					delay = Integer.parseInt(args[i]);
				} catch (Exception ex)
				{
					System.out.println("Invalid delay value: " + args[i] + ". Proceeding with the default value " + delay + " msec.");
				}
				if (delay <= 0)
				{
					delay = 1000;
					System.out.println("Invalid delay value: " + args[i] + ". Proceeding with the default value " + delay + " msec.");
				}
			} else
			{
				contextName = args[i];
			}
		}
		
		System.out.println("The message context name is set to " + contextName + ".");
		System.out.println("The message publishing delay interval is set to " + delay + " msec.");
		System.out.println("To change the context name, provide the name as a program argument.");
		System.out.println("To change the delay, supply the delay in msec using the -d option.");
		System.out.println("For example, RandomPublisher DataQueue -d 200.");
	}

	public boolean initNaflet(Properties properties)
	{
		return true;
	}

	public void startNaflet()
	{
		super.start();
	}

	public void stopNaflet()
	{
		// The flag is checked only at the top of the loop, so a pass already under way still
		// sleeps and publishes once more before run returns.
		shouldRun = false;
	}

	public void run()
	{
		int count = 0;
		XMapMessage mapMessage = new XMapMessage();
		while (shouldRun)
		{
			try
			{
				sleep(delay);
				fillMessage(mapMessage);
				publisher.publish(contextName, mapMessage);
			} catch (InterruptedException ex)
			{
				// An interrupt during sleep is only printed; the loop keeps running while
				// shouldRun holds.
				ex.printStackTrace();
			}
		}
	}
	
	private static void fillMessage(XMapMessage message)
	{
		message.clear();
		// With (4, 0), cusip is an integer string from "0" to "9999", and price below is a double
		// in [0, 100).
		message.addValue("cusip", getRandom(4, 0));
		message.addValue("price", Math.random()*100);
		if (Math.random() > .5)
		{
			message.addValue("buySell",(byte) 'B');
		} else
		{
			message.addValue("buySell", 83);
		}
	}

	/**
	 * Returns a random number in text.
	 * 
	 * @param maxNumWholeDigits maximum number of digits before the decimal point
	 * @param maxNumRemainderDigits number of digits after the decimal point, 0 for none
	 */
	static private String getRandom(int maxNumWholeDigits, int maxNumRemainderDigits)
	{
		// val lies in [0, 10^maxNumWholeDigits), so whole has at most that many digits.
		double val = Math.random() * Math.pow(10, maxNumWholeDigits);
		int whole = (int) val;
		if (maxNumRemainderDigits > 0)
		{
			double fract = val % whole;
			return (whole + "." + (int) (fract * Math.pow(10, maxNumRemainderDigits)));
		} else
		{
			return (whole + "");
		}
	}

	private static void usage()
	{
		System.out.println("Usage: java -D<codeBaseURL=spec> " + "RandomPublisher [ContextName] [-d <delay in msec <default=1000>]");
		System.out.println("       Example: java -DcodeBaseURL=file:/c:/naf/bin/ " + "RandomPublisher DataQueue -d 200");
	}

	public static void main(String[] args)
	{
		String spec = System.getProperty("codeBaseURL");
		if (spec == null)
		{
			usage();
			System.exit(1);
		}

		try
		{
			URL codeBaseURL = new URL(spec);
			// A bind failure here is printed, and startup continues with init and the constructor.
			NamingService.bindMessageManager(new URL(codeBaseURL, "etc/RandomPublisher.xml"));
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		init(args);
		SamplePublisherNaflet server = new SamplePublisherNaflet();
		server.startNaflet();
	}
}
