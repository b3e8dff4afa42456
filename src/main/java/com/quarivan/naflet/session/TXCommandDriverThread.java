/*
 * Receives command messages from a query context in a loop on its own thread, passes each to the
 * command invoker, and sends any reply either to the session outbox topic or, for asynchronous
 * requests, through replyAsynch. The constructor drains pending commands from the context before
 * adding the queue-name attribute. run then picks the transacted or plain loop using the flag
 * fixed at construction. terminate clears shouldRun and then blocks, polling once a second, until
 * the loop sets terminated.
 */
package com.quarivan.naflet.session;

import com.quarivan.message.XMapMessage;
import com.quarivan.message.query.QueryException;
import com.quarivan.message.query.XQuery;
import com.quarivan.naflet.session.client.ISessionConstants;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import org.apache.log4j.Category;

public class TXCommandDriverThread extends Thread implements ISessionConstants, ICommandDriver
{
    private static final int RECEIVER_TIMEOUT = 0;
	/**
	 * 31536000 is 365 × 86400, so the transaction timeout passed to setTransactionTimeout, which
	 * takes seconds, is 365 days.
	 */
	private static final int RECEIVER_TRANSACTION_TIMEOUT = 31536000;
	/**
	 * Milliseconds to pause after a failed receive before trying again.
	 */
	static final int QUERY_DELAY = 3000;

	/**
	 * Both flags are volatile because terminate writes shouldRun and reads terminated on the
	 * caller's thread, while the loop thread does the reverse.
	 */
	private volatile boolean shouldRun = true;
	private volatile boolean terminated = false;
	
	/**
	 * Messages go to the AbstractCommandInvoker category, so they follow that logger's
	 * configuration.
	 */
	private static Category logger = Category.getInstance(AbstractCommandInvoker.class);

	private XQuery commandQuery = new XQuery();
	/**
	 * Used only by replyAsynch when the request names a REPLY_CONTEXT_ATTRIBUTE; every other
	 * receive and reply goes through commandQuery.
	 */
	private XQuery replyQuery = new XQuery();

	protected AbstractCommandInvoker commandInvoker;
	
	private boolean transactionEnabled = false;
	/**
	 * Creates a TXCommandDriverThread instance.
	 * @param name Thread name
	 * @param commandInvoker AbstractCommandInvoker base class instance
	 * @param commandMessageContextName Default queue (topic) in which incoming 
	 * command messages are posted.
	 * @param contextAttributeName Queue name attribute, or null for none
	 * @param transactionEnabled True to receive commands within user transactions
	 */
	public TXCommandDriverThread(String name, AbstractCommandInvoker commandInvoker, String commandMessageContextName, String contextAttributeName, boolean transactionEnabled)
	{
		super(name);
		
		this.commandInvoker = commandInvoker;
		this.transactionEnabled = transactionEnabled;

		commandQuery.setContext(commandMessageContextName);
		// Receives with a 100 ms wait until one returns null. This runs before the queueName
		// attribute is set and on the constructing thread, which waits until the context is
		// drained. A QueryException ends the purge, but construction still completes.
		try {
			// Purge the command queue
			while (commandQuery.receive(100) != null) {
			}
		} catch (QueryException ex) {
			ex.printStackTrace();
		}	
		if (contextAttributeName != null) {
			commandQuery.setAttributes("queueName=" + contextAttributeName);
		}
		replyQuery.setContext("REPLY_MESSAGE");

	}
	
	public boolean isTransactionEnabled()
	{
		return transactionEnabled;
	}

	public void run()
	{
		if (transactionEnabled) {
			runTransacted();
		}
		else {
			runNonTransacted();
		}
	}
	
	public void replyAsynch(XMapMessage originalRequest, XMapMessage reply)
	{
		boolean isAsynch;
		try {
			// A missing or unreadable IS_ASYNCH counts as false, so nothing is sent.
			isAsynch = originalRequest.getBoolean("IS_ASYNCH");
		} catch (Exception ex) {
			isAsynch = false;
		}
		if (reply != null && isAsynch) {
			String contextAttribute = (String) originalRequest.getValue("REPLY_CONTEXT_ATTRIBUTE");
			try {
				// With a context attribute, the reply goes to the REPLY_MESSAGE context tagged
				// with that queue name. Otherwise it goes to the outbox topic that the invoker
				// derives from the request. Resetting the message to null afterwards clears the
				// shared query.
				if (contextAttribute != null) {
					replyQuery.setAttributes("queueName=" + contextAttribute);
					replyQuery.setMessage(reply);
					replyQuery.execute();
					replyQuery.setMessage(null);
				} else {
					String outboxTopic = commandInvoker.getAsynchOutboxTopic(originalRequest);
					commandQuery.setMessage(reply);
					commandQuery.executeOnOutbox(outboxTopic);
					commandQuery.setMessage(null);
				}
			} catch (QueryException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public void runTransacted()
	{
		XMapMessage message = null;
		UserTransaction utx = null;
		boolean transactionSuccess;
		boolean inTransaction;
		boolean isAsynch;
		String errmsg;
		
		try {
			// If the transaction cannot be obtained or configured, the thread returns before its
			// loop and terminated is never set.
			utx = commandQuery.getUserTransaction();
			utx.setTransactionTimeout(RECEIVER_TRANSACTION_TIMEOUT);
			
			transactionSuccess = false;
			inTransaction = false;
			isAsynch = false;
			errmsg = null;
		} catch (NotSupportedException ex) {
			logger.error("FATAL - Transaction service not available. The command driver aborted. Chect the transaction service settings. " + ex);
			ex.printStackTrace();
			return;
		} catch (SystemException ex) {
			logger.error("FATAL - Transaction service system error. The command driver aborted. Check the transaction service settings. " + ex);
			ex.printStackTrace();
			return;
		}
		
		while (shouldRun) {
			try {
				transactionSuccess = false;
				// When receive returns null without error, the continue below skips the trailing
				// commit and inTransaction stays true. The next pass then reuses the same open
				// transaction instead of beginning another.
				if (inTransaction == false) {
					utx.begin();
					inTransaction = true;
				}
				try {
					message = null;
					message = (XMapMessage) commandQuery.receive(RECEIVER_TIMEOUT);
				}  catch (QueryException ex) {
					// After rollback and a QUERY_DELAY pause, message stays null and the loop
					// continues with a new transaction.
					utx.rollback();
					inTransaction = false;
					logger.error(ex.getMessage());
					try {
						Thread.sleep(QUERY_DELAY);
					} catch (InterruptedException ex2) {
					}
				}
				
				if (message == null) {
					continue;
				}

				try {
					isAsynch = message.getBoolean("IS_ASYNCH");
				} catch (Exception ex) {
					isAsynch = false;
				}
				XMapMessage replyMessage = commandInvoker.invoke(message);
				if (replyMessage != null) {
					if (isAsynch) {
						replyAsynch(message, replyMessage);
					} else {
						String outboxTopic = commandInvoker.getSessionOutboxTopic(message);
						commandQuery.reply(replyMessage, outboxTopic);
					}
				}
				// inTransaction is cleared before the commit, so the next pass begins a new
				// transaction even if this commit throws.
				inTransaction = false;
				transactionSuccess = true;
                utx.commit();
            } catch (QueryException ex) {
                errmsg = ex.getMessage();
                // This continue also skips the trailing commit block. The transaction begun this
                // pass stays open and is reused by the next one.
                if (errmsg != null && errmsg.startsWith("Destination not found")) {
                    continue;
                }
				logger.error(ex.getMessage());
			} catch (NotSupportedException ex) {
				logger.error("TRANSACTION COULD NOT BEGIN DUE TO: " + ex);
			} catch (RollbackException ex) {
				logger.error("TRANSACTION ROLLED BACK DUE TO: " + ex);
			} catch (HeuristicRollbackException ex) {
				logger.error("TRANSACTION ROLLED BACK DUE TO: " + ex);
			} catch (HeuristicMixedException ex) {
				logger.error("TRANSACTION ROLLED BACK DUE TO: " + ex);
			} catch (SystemException ex) {
				logger.error("TRANSACTION EXCEPTION: " + ex);
			} catch (Exception ex) {
				logger.error("TRANSACTION EXCEPTION: " + ex);
			}

			// After any other failure the open transaction is committed, not rolled back; errors
			// from that commit are only printed. The next iteration begins a new transaction.
			if (transactionSuccess == false) { 
				inTransaction = false;
				try {
					utx.commit();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		
		// Set only after the loop exits, which is what releases a caller blocked in terminate.
		terminated = true;
	}	

	public void runNonTransacted()
	{
		XMapMessage message = null;
		boolean transactionSuccess = false;
		boolean inTransaction = false;
		boolean isAsynch = false;
		String errmsg = null;
		
		while (shouldRun) {
			try {
				message = null;
				message = (XMapMessage) commandQuery.receive(RECEIVER_TIMEOUT);
				if (message == null) {
					continue;
				}
			} catch (QueryException ex) {
				// A receive failure prints its error code, is logged, and is followed by a
				// QUERY_DELAY pause before the next receive.
				System.out.println("Error Code: " + ex.getStringErrorCode());
				logger.error(ex.toString(), ex);
				try {
					Thread.sleep(QUERY_DELAY);
					continue;
				} catch (InterruptedException ex2) {
				}
			}

			// Failures while invoking or replying are logged, and the loop moves on to the next
			// message without retrying this one.
			try {
				try {
					isAsynch = message.getBoolean("IS_ASYNCH");
				} catch (Exception ex) {
					isAsynch = false;
				}
				XMapMessage replyMessage = commandInvoker.invoke(message);
				if (replyMessage != null) {
					if (isAsynch) {
						replyAsynch(message, replyMessage);
					} else {
						String outboxTopic = commandInvoker.getSessionOutboxTopic(message);
						commandQuery.reply(replyMessage, outboxTopic);
					}
				}
			} catch (QueryException ex) {
				errmsg = ex.getMessage();
				logger.error(errmsg, ex);
				if (errmsg != null && errmsg.startsWith("Destination not found")) {
				}
			} catch (RuntimeException ex) {
				logger.error(ex.toString(), ex);
			}
		}

		// The invoker is terminated only on this non-transacted path, and before terminated is
		// set, so terminate returns after the invoker has shut down.
		commandInvoker.terminate();
		terminated = true;
	}	

	/**
	 * The loops check shouldRun only between passes, so a caller here waits until the current
	 * receive and invoke return.
	 */
	public void terminate()
	{
		shouldRun = false;
		while (terminated == false) {
			try {
				sleep(1000);
			} catch (InterruptedException ex) {
			}
		}
	}
}
