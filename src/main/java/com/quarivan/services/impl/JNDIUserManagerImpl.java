package com.quarivan.services.impl;

import com.quarivan.services.IMessageResource;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.IUserManager;
import com.quarivan.services.NamingService;
import com.quarivan.services.UserManagerException;

import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JNDIUserManagerImpl implements IUserManager
{
	private String domain = null;
	private String userName = null;

	/**
	 * Authenticates the specified user name and password to access NAF.
	 * 
	 * @param userName
	 *            the user name
	 * @param password
	 *            the password
	 * @throws UserManagerException
	 *             Thrown if the specified username/password is invalid
	 */
	public void login(String userName, String password) throws UserManagerException
	{
		login(null, userName, password);
	}

	/**
	 * Authenticates the specified domain name and password to access the
	 * specified domain. If the domain is null, this method is equivalent to
	 * login(String userName, String password).
	 * 
	 * @param domain
	 *            the domain for the user. Null means default domain.
	 * @param userName
	 *            the user name
	 * @param password
	 *            the password
	 * @throws UserManagerException
	 *             Thrown if the specified username/password is invalid
	 */
	public void login(String domain, String userName, String password) throws UserManagerException
	{
		try {

			// Bind to the names service
			InitialContext initial = NamingService.getInitialContext();

			// Look up the message resource
			IMessageResource messageResource = (IMessageResource) initial.lookup(IServiceNames.SVC_MESSAGE_RESOURCE);
			
			Hashtable env = new Hashtable();
			env.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
			env.put(Context.PROVIDER_URL, "t3://naming-host.example:7001");
			// Without a user name or password the factory would hand out an anonymous context.
			if (userName == null || password == null) {
				throw new AuthenticationException("No user name or password given");
			}
			env.put(Context.SECURITY_PRINCIPAL, userName);
			env.put(Context.SECURITY_CREDENTIALS, password);
	
			InitialContext authContext = new InitialContext(env);
			authContext.close();

		} catch (AuthenticationException ex) {
			System.out.println("You've specified an invalid user name or password");
			UserManagerException exception = new UserManagerException(ex);
			throw exception;
		} catch (CommunicationException ex) {
			UserManagerException exception = new UserManagerException(ex);
			throw exception;
      } catch (NamingException ex) {
			UserManagerException exception = new UserManagerException(ex);
			throw exception;
		}
      this.domain = domain;
      this.userName = userName;
	}

	/**
	 * Logoff from the current domain.
	 */
	public void logoff()
	{
	}

	/**
	 * Returns the current domain for the user. Returns null if not logged in or
	 * the domain is the user's default domain.
	 */
	public String getDomain()
	{
		return domain;
	}

	public String getUserName()
	{
		return userName;
	}
	
	public Object getUserInfo()
	{
		return null;
	}
	
	public Object getUserPreferences()
	{
		return null;
	}
}
