package com.quarivan.message.query;

import com.quarivan.net.transport.TransportException;

/**
 * QueryException is thrown when a query operation fails. It may wrap a
 * chained exception and carry error codes.
 */
public class QueryException extends TransportException
{
	public QueryException(String message)
	{
		super(message);
	}

	public QueryException(Throwable chainException)
	{
		super(chainException);
	}

	public QueryException(String message, Throwable chainException)
	{
		super(message, chainException);
	}

	/**
	 * Keeps the numeric and string error codes. XQuery passes them on from a TransportException,
	 * or uses 0 and "Malformed MRL".
	 */
	public QueryException(Throwable chainException, int errorCode,
			String stringErrorCode)
	{
		super(chainException, errorCode, stringErrorCode);
	}
}
