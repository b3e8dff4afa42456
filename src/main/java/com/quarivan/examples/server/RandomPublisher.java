/*
 * Publishes one randomly filled XMapMessage to a context name every delay milliseconds, forever.
 * main requires the codeBaseURL property and exits with usage text without it. It reads an
 * optional context name and a -d delay from the arguments, binds the message manager from
 * etc/RandomPublisher.xml and starts the thread; a bind failure is printed, but the thread still
 * starts. The same message object is cleared and refilled before each publish.
 */
package com.quarivan.examples.server;

import com.quarivan.message.XMapMessage;
import com.quarivan.message.pubsub.Publisher;
import com.quarivan.services.NamingService;

import java.net.URL;

public class RandomPublisher extends Thread
{
	Publisher publisher;
	static URL codeBaseURL;
	/**
	 * Static defaults that main overwrites from the arguments before the thread starts.
	 */
	static String contextName = "CONTEXT";
	static long delay = 1000;

	public RandomPublisher()
	{
		publisher = new Publisher();
	}

	public void run()
	{
		int count = 0;
		XMapMessage mapMessage = new XMapMessage();
		while (true)
		{
			try
			{
				sleep(delay);
				fillMessage(mapMessage);
				publisher.publish(contextName, mapMessage);
			} catch (InterruptedException ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	private static void fillMessage(XMapMessage message)
	{
		message.clear();
		// With (4, 0), cusip is an integer string from "0" to "9999".
		message.addValue("cusip", getRandom(4, 0));
		// Price is added as a double in [0, 100).
		message.addValue("price", Math.random()*100);
		if (Math.random() > .5)
		{
			// The two branches add different value types: a byte for 'B' and an int 83.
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
		
		// Any argument other than -d becomes the context name, and the last one wins: "A -d 200 B"
		// gives context B and delay 200.
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equals("-d"))
			{
				i++;
				// A trailing -d with no value ends parsing and keeps the current delay.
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
				// A zero or negative delay is replaced by 1000.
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

		try
		{
			codeBaseURL = new URL(spec);
			NamingService.bindMessageManager(new URL(codeBaseURL, "etc/RandomPublisher.xml"));
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		RandomPublisher server = new RandomPublisher();
		server.start();
	}
}
