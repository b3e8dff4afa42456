package com.quarivan.services;

/**
 * Bound under SVC_USER_MANAGER. The implementation class comes from the jndi.bind.userManager
 * property, and UserManagerImpl is used when the property is unset or the named class cannot be
 * loaded or created. Failed logins and logoffs surface as UserManagerException.
 */
public interface IUserManager
{
	/**
	 * Logs in the specified user on to the system given specific authentication
	 * credentials.
	 * 
	 * @param user
	 *            the user to log in.
	 * @param password
	 *            the password of the user credentials.
	 * @throws UserManagerException
	 */
	public abstract void login(String user, String password)
			throws UserManagerException;

	/**
	 * Logs in the specified user on to the system given specific authentication
	 * credentials.
	 * 
	 * @param domain
	 *            user domain
	 * @param user
	 *            the user to log in.
	 * @param password
	 *            the password of the user credentials.
	 * @throws UserManagerException
	 *             Thrown if the login credentials are not valid.
	 */
	public abstract void login(String domain, String user, String password)
			throws UserManagerException;

	/**
	 * Logs the current user off the system.
	 * 
	 * @throws UserManagerException
	 *             Thrown if a user is not logged in.
	 */
	public abstract void logoff() throws UserManagerException;

	/**
	 * Returns the current user domain. The domain uniquely identifies the user.
	 */
	public String getDomain();

	/**
	 * Returns the current user (logged in) name. It typically returns the same
	 * value passed in by <code>login(String user, String password)</code>.
	 */
	public String getUserName();
	
	/**
	 * Returns user info, which can be any user information object.
	 */
	public Object getUserInfo();
	
	/**
	 * Returns the user preference object, which can be any user information object.
	 */
	public Object getUserPreferences();
}
