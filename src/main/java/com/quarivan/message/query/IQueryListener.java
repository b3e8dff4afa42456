package com.quarivan.message.query;

/**
 * IQueryListener defines a listener to query results.
 */
public interface IQueryListener
{

	/**
	 * Receives notification when any query result is received.
	 * 
	 * @param e Query event
	 */
	public void resultsReceived(QueryEvent e);

}
