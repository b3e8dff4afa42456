package com.quarivan.message.query;

import com.quarivan.javax.ejb.EJBObject;

/**
 * IQuery provides base query services. Implementations execute a query, receive
 * its replies synchronously or notify query listeners of asynchronous replies.
 * 
 * @see javax.transaction.UserTransaction, com.quarivan.services.message.MessageManager,<BR>
 *      com.quarivan.message.query.IReplyMessageListener,<BR>
 */
public interface IQuery extends EJBObject
{
	/**
	 * Returns true if the query has more results.
	 */
	public boolean hasMore();
	
	/**
	 * Returns true if this query is valid.
	 */
	public boolean isValid();
	
	/**
	 * Executes the query.
	 * @throws QueryException
	 *             The query could not be executed.
	 */
	public void execute() throws QueryException;
	
	/**
	 * Receives reply messages with the timeout specified.
	 * @param timeoutInMilliSec Timeout in milliseconds
	 * @throws QueryException
	 */
	public Object receive(long timeoutInMilliSec) throws QueryException;

	/**
	 * Adds the specified query listener. Multiple query listeners can be added
	 * to the same query.
	 * 
	 * @param listener
	 *            Query listener
	 * @see IQueryListener
	 */
	public void addQueryListener(IQueryListener listener);

	/**
	 * Removes the specified query listener.
	 * 
	 * @param listener
	 *            Query listener
	 * @see #addQueryListener(IQueryListener)
	 */
	public void removeQueryListener(IQueryListener listener);

}
