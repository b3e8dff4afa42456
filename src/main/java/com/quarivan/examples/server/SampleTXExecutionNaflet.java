/*
 * Repeatedly fills an XMapMessage with random values and executes it through an XQuery on a
 * context name. Each execution is wrapped in a UserTransaction when one can be obtained, and the
 * loop runs until stopNaflet clears shouldRun. Settings come from init, which parses a context
 * name and a -d delay into static fields. main calls init on its own arguments, and the
 * constructor calls it again on the preference manager's arguments, whose values win where both
 * set them. run fixes the query's context and message once, then on each pass refills that same
 * message object, begins, executes, commits and sleeps for the delay.
 */
package com.quarivan.examples.server;

import com.quarivan.message.XMapMessage;
import com.quarivan.message.query.QueryException;
import com.quarivan.message.query.XQuery;
import com.quarivan.naflet.INaflet;
import com.quarivan.services.IPreferenceManager;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;

import java.net.URL;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

/**
 * SampleTXExecutionNaflet is a Naflet that repeatedly executes a generated
 * message in a transaction against the context given in the program arguments.
 */
public class SampleTXExecutionNaflet extends Thread implements INaflet
{
	/**
	 * The query is configured only inside run, so contextName must hold its final value before
	 * startNaflet is called.
	 */
	private XQuery query = new XQuery();
	/**
	 * It is written by stopNaflet on another thread and read by run, and volatile makes that write
	 * visible to the loop.
	 */
	private volatile boolean shouldRun = true;
	static String contextName = "CONTEXT";
	static long delay = 1000;

	public SampleTXExecutionNaflet()
	{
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
		System.out.println("For example, NafletLauncher DataQueue -d 200.");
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
		// The loop sees the flag only between passes, so a pass already in progress finishes its
		// execute, commit and sleep first.
		shouldRun = false;
	}

	public void run()
	{
		int count = 0;
		XMapMessage mapMessage = new XMapMessage();

		// Set up the query execution context and message
		query.setContext(contextName);
		// setMessage is called only here; each pass refills this same object through fillMessage.
		query.setMessage(mapMessage);

		// Set up the transaction
		UserTransaction utx = null;
		int txStatus = 0;
		boolean beginFailed = false;
		try
		{
			// If this throws, utx stays null and every pass executes the message without a
			// transaction.
			utx = query.getUserTransaction();
		} catch (NotSupportedException ex)
		{
			ex.printStackTrace();
		}

		while (shouldRun)
		{
			// Set message fields
			fillMessage(mapMessage);
					
			// Begin, execute, and commit the transaction
			try
			{
				// Once begin has thrown NotSupportedException, later passes skip begin and commit.
				// Without a UserTransaction (NotSupportedException above) the message is executed
				// outside a transaction.
				if (beginFailed == false && utx != null)
				{
					utx.begin();
				}
				query.execute();
				if (beginFailed == false && utx != null)
				{
					utx.commit();
				}
				// The sleep sits after the commit inside the try, so any exception skips it; after
				// a QueryException and rollback, for example, the next pass starts at once.
				sleep(delay);
			} catch (QueryException ex)
			{
				ex.printStackTrace();
				// Rollback is attempted only while transactions are still in use, matching the
				// guards around begin and commit.
				if (beginFailed == false && utx != null)
				{
					try
					{
						utx.rollback();
					} catch (SystemException se)
					{
						System.out.println("TRANSACTION EXCEPTION: " + se);
					}
				}
			} catch (InterruptedException ex)
			{
				ex.printStackTrace();
			} catch (NotSupportedException nse)
			{
				System.out.println("TRANSACTION COULD NOT BEGIN DUE TO: " + nse);
				beginFailed = true;
			} catch (RollbackException rbe)
			{
				// The rollback and heuristic exceptions come from commit; they are printed, and
				// the loop goes on to the next pass without sleeping.
				System.out.println("TRANSACTION ROLLED BACK DUE TO: " + rbe);
			} catch (HeuristicRollbackException hre)
			{
				System.out.println("TRANSACTION ROLLED BACK DUE TO: " + hre);
			} catch (HeuristicMixedException hme)
			{
				System.out.println("TRANSACTION ROLLED BACK DUE TO: " + hme);
			} catch (SystemException se)
			{
				// A SystemException from begin or commit is printed, and the loop continues.
				System.out.println("TRANSACTION EXCEPTION: " + se);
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
			// It binds the same etc/RandomPublisher.xml configuration used by RandomPublisher; a
			// failure is printed, and startup continues.
			NamingService.bindMessageManager(new URL(codeBaseURL, "etc/RandomPublisher.xml"));
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		init(args);
		SampleTXExecutionNaflet server = new SampleTXExecutionNaflet();
		server.startNaflet();
	}
}
