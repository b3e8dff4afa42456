package com.quarivan.message;

import com.quarivan.util.ChainedException;

/**
 * Thrown to indicate that a malformed MRL was detected.
 */
public class MalformedMRLException extends ChainedException
{

	/**
	 * Default constructor.
	 */
	public MalformedMRLException()
	{
		super();
	}

	/**
	 * Constructs an <code>MalformedMRLException</code> with the specified
	 * detail message. A detail message is a String that describes this
	 * particular exception.
	 * 
	 * @param s
	 *            the detail message
	 */
	public MalformedMRLException(String s)
	{
		super(s);
	}

	
	/**
	 * Passes the causing exception to ChainedException instead of a message.
	 */
	public MalformedMRLException(Exception e) {
		super(e);
	}
	
}
