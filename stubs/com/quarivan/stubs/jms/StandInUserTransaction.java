/*
 * Stand-in for an application server's UserTransaction (bound by AppServerInitialContextFactory).
 * It demarcates transactions on the calling thread: begin, commit, rollback, rollback-only and a
 * timeout, with the JTA status codes and exceptions. It enlists no resource: the JMS transports'
 * sessions are non-transacted and acknowledge each message themselves.
 */
package com.quarivan.stubs.jms;

import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

public class StandInUserTransaction implements UserTransaction
{
	/** Status and deadline of the transaction of each thread. */
	private final ThreadLocal<long[]> current = new ThreadLocal<long[]>();

	/** Timeout in seconds of the transactions begun from now on; 0 for none. */
	private volatile int timeout = 0;

	public void begin() throws NotSupportedException
	{
		if (current.get() != null) {
			throw new NotSupportedException("A transaction is already active on this thread; nested transactions are not supported.");
		}
		long deadline = timeout == 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeout * 1000L;
		current.set(new long[] { Status.STATUS_ACTIVE, deadline });
	}

	public void commit() throws RollbackException
	{
		int status = getStatus();
		end();
		if (status == Status.STATUS_MARKED_ROLLBACK) {
			throw new RollbackException("The transaction was marked for rollback or timed out, and has been rolled back.");
		}
	}

	public void rollback()
	{
		end();
	}

	public void setRollbackOnly()
	{
		transaction()[0] = Status.STATUS_MARKED_ROLLBACK;
	}

	public int getStatus()
	{
		long[] tx = current.get();
		if (tx == null) {
			return Status.STATUS_NO_TRANSACTION;
		}
		if (System.currentTimeMillis() > tx[1]) {
			tx[0] = Status.STATUS_MARKED_ROLLBACK;
		}
		return (int) tx[0];
	}

	public void setTransactionTimeout(int seconds) throws SystemException
	{
		if (seconds < 0) {
			throw new SystemException("Negative transaction timeout: " + seconds);
		}
		timeout = seconds;
	}

	private long[] transaction()
	{
		long[] tx = current.get();
		if (tx == null) {
			throw new IllegalStateException("No transaction is active on this thread.");
		}
		return tx;
	}

	private void end()
	{
		transaction();
		current.remove();
	}
}
