package com.quarivan.naflet.session.client;

/**
 * SessionException is thrown when a session request fails. It carries an
 * ISessionStatus code, or wraps the exception that caused the failure.
 */
public class SessionException extends Exception
{
	private int statusCode;

	public SessionException(int statusCode, String message)
	{
		super(message);
		this.statusCode = statusCode;
	}

	public SessionException(Exception chainException)
	{
		super(chainException);
	}

	/**
	 * Returns the status code, or 0 for a wrapped exception.
	 */
	public int getStatusCode()
	{
		return statusCode;
	}
}
