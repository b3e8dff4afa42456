/*
 * Publishes a random last-sale quote for each symbol in a fixed list on LAST_SALE, making one pass
 * over the list per delay interval. main requires the codeBaseURL property and exits with usage
 * text without it. It takes an optional first argument as the delay in milliseconds, binds the
 * message manager from etc/LastSalePublisher.xml, and starts the thread even if that bind fails.
 * Within a pass, one XMapMessage is cleared and refilled for each symbol before it is published
 * with a "SecurityID=" string naming that symbol.
 */
package com.quarivan.examples.server;

import com.quarivan.message.XMapMessage;
import com.quarivan.message.pubsub.Publisher;
import com.quarivan.services.NamingService;

import java.net.URL;

public class LastSalePublisher extends Thread
{
	Publisher publisher;
	static URL codeBaseURL;
	/**
	 * Milliseconds slept before each pass; main sets it before the thread starts and falls back to
	 * 1000.
	 */
	static long delay = 1000;

	public LastSalePublisher()
	{
		publisher = new Publisher();
	}

	public void run()
	{
		int count = 0;
		// EBAY appears twice, so it is published twice per pass.
		String[] secIDs = new String[]
			{ "SUNW", "XCIT", "ELNK", "GCTY", "SCH", "ONSL", "EBAY", "MSFT", "INTC", "QCOM", "APPL", "RFGI", "LCOS", "EBAY", "DELL",
					"YHOO", "CSCO", "WCOM", "SYBS", "ORCL" };
		while (true)
		{
			try
			{
				sleep(delay);
				
				// Create message
				XMapMessage mapMessage = new XMapMessage();
				for (int i = 0; i < secIDs.length; i++)
				{
					String secID = secIDs[i];
					mapMessage.clear();
					mapMessage.addValue("ISI", secID);
					// getRandom(2, 2) yields "0.00" to "99.99", and getRandom(1, 0) below yields a
					// single digit, "0" to "9".
					mapMessage.addValue("LAST_SALE_PRICE", getRandom(2, 2)); 
					mapMessage.addValue("PRICE_NET_CHANGE", getRandom(2, 2)); 
					mapMessage.addValue("LAST_SALE_TICK", getRandom(1,0));
					
					publisher.publish("LAST_SALE", mapMessage, "SecurityID=" + secID);
				}
			} catch (InterruptedException ex)
			{
				ex.printStackTrace();
			}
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
		// val lies in [0, 10^maxNumWholeDigits), so whole never has more digits than requested.
		double val = Math.random() * Math.pow(10, maxNumWholeDigits);
		int whole = (int) val;
		if (maxNumRemainderDigits > 0)
		{
			// Example: val 47.5 gives whole 47, fract 0.5 and the text "47.50". The fraction
			// digits are padded with leading zeros, so val 0.05 gives "0.05".
			double fract = val - whole;
			// The cast truncates rather than rounds, so fract 0.999 with two digits gives "99".
			String digits = String.valueOf((int) (fract * Math.pow(10, maxNumRemainderDigits)));
			while (digits.length() < maxNumRemainderDigits)
				digits = "0" + digits;
			return (whole + "." + digits);
		} else
		{
			return (whole + "");
		}
	}

	private static void usage()
	{
		System.out.println("Usage: java -D<codeBaseURL=spec> " + "LastSalePublisher [delayInMiliSeconds=1000]");
		System.out.println("       Example: java -DcodeBaseURL=file:/c:/naf/bin/ " + "LastSalePublisher 200");
	}

	public static void main(String[] args)
	{
		String spec = System.getProperty("codeBaseURL");
		if (spec == null)
		{
			usage();
			System.exit(1);
		}

		for (int i = 0; i < args.length; i++)
		{
			// Only the first argument is read; any further arguments are ignored.
			switch (i)
			{
			case 0:
				try
				{
					// A parse failure leaves delay at its previous value.
					delay = Integer.parseInt(args[i]);
				} catch (Exception ex)
				{
					System.out.println("Invalid delay value: " + args[i] + ". Proceeding with the default value " + delay + " msec.");
				}
				// A zero or negative value, such as "-5", is replaced by 1000.
				if (delay <= 0)
				{
					delay = 1000;
					System.out.println("Invalid delay value: " + args[i] + ". Proceeding with the default value " + delay + " msec.");
				}
				break;
			}
		}
		
		System.out.println("The message publishing delay interval is set to " + delay + " msec.");
		System.out.println("To change the delay, supply the delay in msec as a program argument.");
		System.out.println("For example, LastSalePublisher 200.");

		try
		{
			codeBaseURL = new URL(spec);
			NamingService.bindMessageManager(new URL(codeBaseURL, "etc/LastSalePublisher.xml"));
		} catch (Exception ex)
		{
			// Unlike EchoServer, a bind failure is only printed, and the publisher still starts.
			ex.printStackTrace();
		}

		LastSalePublisher server = new LastSalePublisher();
		server.start();
	}
}
