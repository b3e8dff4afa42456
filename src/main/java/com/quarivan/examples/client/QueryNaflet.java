package com.quarivan.examples.client;

import com.quarivan.message.XMapMessage;
import com.quarivan.message.query.QueryEvent;
import com.quarivan.message.query.QueryException;
import com.quarivan.message.query.XQuery;
import com.quarivan.naflet.INaflet;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

/**
 * QueryNaflet receives query messages within user transactions on its own
 * thread. This class is deployable as a naflet.
 * 
 */
public class QueryNaflet implements INaflet, Runnable
{
	private static final String contextName = "CONTEXT_QUERY";

	// This is the JNDI factory.
	private static final String JNDI_FACTORY = "weblogic.jndi.WLInitialContextFactory";
	
	private XQuery query = new XQuery();
	/**
	 * Cleared by stopNaflet; run checks it only at the top of each loop pass, so the loop ends
	 * after the current pass finishes.
	 */
	private volatile boolean shouldRun = true;
	
	public QueryNaflet()
	{
		query.setContext(contextName);
	}

	public boolean initNaflet(Properties props)
	{
		return true;
	}
	public void startNaflet()
	{
		// Each call starts a new thread that runs run() on this instance.
		Thread thread = new Thread(this, "QueryNaflet");
		thread.start();
	}

	public void stopNaflet()
	{
		shouldRun = false;
	}

	private void this_resultsReceived(QueryEvent queryEvent)
	{
		// Results are dropped while the query is not valid.
		if (!query.isValid())
			return;

		Object reply = query.getReplyObject();
		System.out.println(reply);
		// While more data is pending, the query runs again to fetch the next part.
		if (query.hasMore()) {
			// continue receiving data
			try {
				query.execute();
			} catch (QueryException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Synchronized on this naflet, so two threads started here run the loop one after the other.
	 */
	public synchronized void run()
	{
		UserTransaction utx = null;
		int txStatus = 0;
		try {
			utx = query.getUserTransaction();
		} catch (NotSupportedException ex) {
			ex.printStackTrace();
		}

		XMapMessage message = null;
		// Starts true so the first pass begins a transaction; it goes back to true after a
		// commit or after the transaction ends in a rollback.
		boolean beginTransaction = true;
		while (shouldRun) {
			try {
				// Without a UserTransaction (NotSupportedException above) messages are received
				// outside a transaction.
				if (beginTransaction && utx != null) {
					utx.begin();
				}
				System.out.println("TRANSACTION BEGUN");
				message = (XMapMessage) query.receive();
				if (message == null) {
					// keep the current transaction open for the next receive
					if (utx != null) {
						txStatus = utx.getStatus();
						System.out.println("Transaction status = " + txStatus);
					}
					beginTransaction = false;
					continue;
				}
				message.dump();
				// Commit follows dump, so the message is committed only after it has been printed.
				if (utx != null) {
					utx.commit();
				}
				beginTransaction = true;
				System.out.println("TRANSACTION COMMITTED");
			} catch (QueryException ex) {
				ex.printStackTrace();
			} catch (NotSupportedException nse) {
				System.out.println("TRANSACTION COULD NOT BEGIN DUE TO: " + nse);
				// Sets the next pass to skip begin rather than retry it.
				beginTransaction = false;
			} catch (RollbackException rbe) {
				System.out.println("TRANSACTION ROLLED BACK DUE TO: " + rbe);
				beginTransaction = true;
			} catch (HeuristicRollbackException hre) {
				System.out.println("TRANSACTION ROLLED BACK DUE TO: " + hre);
				beginTransaction = true;
			} catch (HeuristicMixedException hme) {
				System.out.println("TRANSACTION ROLLED BACK DUE TO: " + hme);
				beginTransaction = true;
			} catch (SystemException se) {
				System.out.println("TRANSACTION EXCEPTION: " + se);
			}
		}
	}

	/**
	 * Builds a JNDI context from the WebLogic factory and the given provider URL.
	 */
	private static InitialContext getInitialContext(String url) throws NamingException
	{
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, JNDI_FACTORY);
		env.put(Context.PROVIDER_URL, url);
		return new InitialContext(env);
	}
}
