package com.quarivan.util;

/**
 * Captures all Exception objects in a chain
 *
 */
public class ChainedException extends Exception
{
	/**
	 * The internal Exception object
	 */
	private Exception chainException;

	public ChainedException()
	{
		super();
	}

	/**
	 * Creates this object containing the given message
	 * @param message The exception message
	 */
	public ChainedException(String message)
	{
		super(message);
	}

	/**
	 * Creates this object containing the given Exception object
	 * @param chainException The Exception object to chain. Its message
	 *      becomes the message of this exception.
	 */
	public ChainedException(Exception chainException)
	{
		// The chained exception must not be null, since its message is read here.
		super(chainException.getMessage());
		this.chainException = chainException;
	}

	/**
	 * Creates this object containing the specified message
	 * @param message The exception message
	 * @param chainException The Exception object to chain. Its message is
	 *      appended to the specified message.
	 */
	public ChainedException(String message, Exception chainException)
	{
		// For example, message "save" and chained message "disk full" give "save disk full". A
		// null chained message gives "save null".
		super(message + " " + chainException.getMessage());
		this.chainException = chainException;
	}

	/**
	 * Prints the stack trace of this exception followed by the stack
	 * trace of the chained exception, if any.
	 */
	public void printStackTrace()
	{
		// Only this no-argument form prints the chained trace. The chained exception is not set as
		// the Throwable cause.
		super.printStackTrace();
		if (chainException != null) {
			chainException.printStackTrace();
		}
	}
}
