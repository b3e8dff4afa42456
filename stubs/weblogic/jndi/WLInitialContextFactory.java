/*
 * Stand-in for the WebLogic naming factory weblogic.jndi.WLInitialContextFactory, which no
 * repository serves. JNDIUserManagerImpl and QueryNaflet name it as their initial context
 * factory. It connects to no server: a user name (java.naming.security.principal) needs a
 * non-empty password (java.naming.security.credentials), and the naming tree is the in-process
 * flat context.
 */
package weblogic.jndi;

import com.quarivan.jndi.spi.FlatInitialContext;

import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class WLInitialContextFactory implements InitialContextFactory
{
	public Context getInitialContext(Hashtable env) throws NamingException
	{
		Object principal = env.get(Context.SECURITY_PRINCIPAL);
		Object credentials = env.get(Context.SECURITY_CREDENTIALS);
		if (principal != null && (credentials == null || credentials.toString().length() == 0)) {
			throw new AuthenticationException("No password given for user " + principal);
		}
		return new FlatInitialContext(env);
	}
}
