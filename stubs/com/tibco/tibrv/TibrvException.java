/*
 * Stand-in for TIBCO Rendezvous' TibrvException (com.tibco.tibrv): see Tibrv.
 */
package com.tibco.tibrv;

public class TibrvException extends Exception
{
	/** The exception that caused this one, if any. */
	public Throwable internal;

	public TibrvException(String message)
	{
		super(message);
	}
}
