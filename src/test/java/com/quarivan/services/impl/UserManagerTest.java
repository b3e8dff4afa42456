/*
 * Covers the two user managers. UserManagerImpl logs a user in locally and keeps a digest of the
 * password as the token. In the second test, NamingService binds whichever manager class the
 * preference jndi.bind.userManager names, and falls back to UserManagerImpl when that class cannot
 * be loaded. The preference manager must be bound in JNDI before NamingService.initialize, which
 * reads it.
 */
package com.quarivan.services.impl;

import static org.junit.Assert.*;

import com.quarivan.services.IServiceNames;
import com.quarivan.services.IUserManager;
import com.quarivan.services.NamingService;
import com.quarivan.services.UserManagerException;

import java.security.MessageDigest;

import javax.naming.InitialContext;

import org.junit.Test;

public class UserManagerTest
{
	@Test
	public void localUserGetsADigestToken() throws Exception
	{
		UserManagerImpl users = new UserManagerImpl();
		users.login("desk", "bob", "secret");
		assertEquals("bob", users.getUserName());
		assertEquals("desk", users.getDomain());
		// The token is the SHA-1 digest of the UTF-8 bytes of the password.
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest("secret".getBytes("UTF-8")), (byte[]) users.getUserToken());
		users.logoff();
		assertNull(users.getUserToken());
		// With the two-argument login and an empty password, no token is kept.
		users.login("ann", "");
		assertNull(users.getUserToken());
	}

	@Test
	public void preferenceChoosesTheJndiUserManager() throws Exception
	{
		// the project's preferences, with the user manager named
		PreferenceManagerImpl pm = new PreferenceManagerImpl(null);
		pm.setProperty("jndi.bind.userManager", JNDIUserManagerImpl.class.getName());
		InitialContext initial = NamingService.getInitialContext();
		initial.bind(IServiceNames.SVC_PREFERENCE_MANAGER, pm);
		// Initialisation binds the user manager class named by the bound preferences.
		NamingService.initialize(new String[0]);
		IUserManager users = (IUserManager) initial.lookup(IServiceNames.SVC_USER_MANAGER);
		assertTrue(users instanceof JNDIUserManagerImpl);
		users.login("bob", "secret");
		assertEquals("bob", users.getUserName());
		try {
			users.login("eve", ""); // the naming factory refuses a user without a password
			fail("no password");
		} catch (UserManagerException expected) {
		}
		// A refused login leaves the previous user logged in.
		assertEquals("bob", users.getUserName());
		try {
			users.login(null, "secret"); // no user name: no anonymous login
			fail("no user name");
		} catch (UserManagerException expected) {
		}

		// a class name that cannot be loaded: the default user manager
		pm.setProperty("jndi.bind.userManager", "com.quarivan.NoSuchUserManager");
		// The old binding is removed first, so that bindUserManager binds into a free name.
		initial.unbind(IServiceNames.SVC_USER_MANAGER);
		NamingService.bindUserManager();
		assertTrue(initial.lookup(IServiceNames.SVC_USER_MANAGER) instanceof UserManagerImpl);
	}
}
