package com.quarivan.services;

import com.quarivan.util.ChainedException;

/**
 * UserManagerException is thrown by an <code>IUserManager</code> object. If the user credentials
 * are not valid, then this exception is thrown.
 *
 */
public class UserManagerException extends ChainedException
{
	
   /** Constructor for UserManagerException.  */
	public UserManagerException()
	{
		super();
	}
	
	/** Constructor for UserManagerException.
	 * @param chainException Exception to throw.
	 */
	public UserManagerException(Exception chainException)
	{
		// Use this form to rethrow an underlying exception from login or logoff as a
		// UserManagerException.
		super(chainException);
	}
	
}
