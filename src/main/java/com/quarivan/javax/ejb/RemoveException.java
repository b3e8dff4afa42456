package com.quarivan.javax.ejb;

/**
 * A remove exception is thrown to indicate an application-level error in
 * removing a stub's corresponding EJBObject instance. A remove exception should
 * never be thrown directly. This would terminate a Bean that services requests.
 * However, a Bean class must throw this on a fatal error. A container must pass
 * any system-level exceptions to the client a java.rmi.RemoteExceptions.
 * 
 * @see java.rmi.RemoteException
 */
public class RemoveException extends Exception
{
	/**
	 * Constructs a remove exception with no detail message.
	 */
	public RemoveException()
	{
		// The detail message stays null; use the String form to report why removal failed.
		super();
	}

	/**
	 * Constructs a remove exception with the specified detail message. A detail
	 * message is a String that describes this particular exception.
	 * 
	 * @param s
	 *            the detail message
	 */
	public RemoveException(String s)
	{
		// The message is handed to Exception unchanged and returned by getMessage().
		super(s);
	}
}
