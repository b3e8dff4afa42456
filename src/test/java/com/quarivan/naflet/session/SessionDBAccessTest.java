package com.quarivan.naflet.session;

import static org.junit.Assert.*;

import com.quarivan.naflet.session.data.UserAccountDO;
import com.quarivan.services.NamingService;

import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The QUERY_USER_ACCOUNT dbMessage of etc/SessionNaflet.xml run on its H2 pool.
 */
public class SessionDBAccessTest
{
	@BeforeClass
	public static void bind() throws Exception
	{
		NamingService.bindMessageManager(new URL(new URL(System.getProperty("codeBaseURL")), "etc/SessionNaflet.xml"));
	}

	@Test
	public void accountsComeFromTheDatabase() throws Exception
	{
		SessionDBAccess access = new SessionDBAccess();
		UserAccountDO account = access.getUserAccount("trader");
		assertEquals("trader", account.getUsername());
		assertEquals("secret", account.getPassword());
		assertNull(access.getUserAccount("demo").getPassword());
		assertNull(access.getUserAccount("nobody"));
		// The user name is a parameter of the SQL, not a part of it.
		assertNull(access.getUserAccount("x' OR '1'='1"));
		assertEquals("secret", access.getPassword("trader"));
	}
}
