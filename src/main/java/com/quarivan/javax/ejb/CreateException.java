package com.quarivan.javax.ejb;

/**
 * A create method exception is thrown to indicate an application-level error in
 * creating an EJB object. A container must pass any system-level exceptions to
 * the client as java.rmi.RemoteExceptions.
 * 
 * @see java.rmi.RemoteException
 */
public class CreateException extends Exception
{
	/**
	 * Constructs a new create exception with no detail message.
	 */
	public CreateException()
	{
		// Leaves the detail message null, so getMessage() returns null.
		super();
	}

	/**
	 * Constructs a create exception with the specified detail message. A detail
	 * message is a String that describes this particular exception.
	 * 
	 * @param s
	 *            the detail message
	 */
	public CreateException(String s)
	{
		// The message is handed to Exception unchanged and returned by getMessage().
		super(s);
	}
}
