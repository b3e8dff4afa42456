package com.quarivan.net.transport;

import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

/**
 * MurexOLKUserTransaction demarcates the work done on one OLK event. The transport service
 * tells it the ID of each event it receives (setEventID); commit settles that event with the
 * OLK session and rollback gives it back, so that it is received again.
 */
public class MurexOLKUserTransaction implements UserTransaction
{
	private MurexOLKTransportService transportService;

	private int status = Status.STATUS_NO_TRANSACTION;

	/**
	 * ID of the last event received, -1 if none.
	 */
	private int eventID = -1;

	public MurexOLKUserTransaction(MurexOLKTransportService transportService)
	{
		this.transportService = transportService;
	}

	/**
	 * Sets the ID of the event received by the transport service.
	 */
	public synchronized void setEventID(int eventID)
	{
		this.eventID = eventID;
	}

	/**
	 * Starts a transaction. Transactions don't nest.
	 */
	public synchronized void begin() throws NotSupportedException, SystemException
	{
		if (status != Status.STATUS_NO_TRANSACTION) {
			throw new NotSupportedException("A transaction is already in progress.");
		}
		eventID = -1;
		status = Status.STATUS_ACTIVE;
	}

	/**
	 * Settles the event received in this transaction. A transaction marked for rollback is rolled
	 * back instead, and RollbackException tells so.
	 */
	public synchronized void commit() throws RollbackException, SystemException
	{
		if (status == Status.STATUS_MARKED_ROLLBACK) {
			rollback();
			throw new RollbackException("The transaction was marked for rollback.");
		}
		if (status != Status.STATUS_ACTIVE) {
			throw new IllegalStateException("No transaction is in progress.");
		}
		transportService.commitEvent(eventID);
		status = Status.STATUS_NO_TRANSACTION;
	}

	/**
	 * Gives the event received in this transaction back to the OLK session.
	 */
	public synchronized void rollback() throws SystemException
	{
		if (status != Status.STATUS_ACTIVE && status != Status.STATUS_MARKED_ROLLBACK) {
			throw new IllegalStateException("No transaction is in progress.");
		}
		transportService.rollbackEvent(eventID);
		status = Status.STATUS_NO_TRANSACTION;
	}

	public synchronized void setRollbackOnly() throws SystemException
	{
		if (status != Status.STATUS_ACTIVE && status != Status.STATUS_MARKED_ROLLBACK) {
			throw new IllegalStateException("No transaction is in progress.");
		}
		status = Status.STATUS_MARKED_ROLLBACK;
	}

	public synchronized int getStatus() throws SystemException
	{
		return status;
	}

	/**
	 * Does nothing: an OLK transaction has no timeout.
	 */
	public void setTransactionTimeout(int seconds) throws SystemException
	{
	}
}
