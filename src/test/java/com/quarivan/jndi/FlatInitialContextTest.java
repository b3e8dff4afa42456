package com.quarivan.jndi;

import static org.junit.Assert.*;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;

import org.junit.Test;

public class FlatInitialContextTest
{
	private static InitialContext newContext() throws Exception
	{
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.quarivan.jndi.spi.FlatInitialContextFactory");
		env.put(Context.URL_PKG_PREFIXES, "com.quarivan.jndi");
		return new InitialContext(env);
	}

	@Test
	public void bindingsAreSharedAcrossContexts() throws Exception
	{
		InitialContext first = newContext();
		InitialContext second = newContext();
		Object service = new Object();
		first.bind("Service/TestShared", service);
		assertSame(service, second.lookup("Service/TestShared"));
		assertSame(service, second.lookup(new FlatName("Service/TestShared")));
		try {
			second.bind("Service/TestShared", new Object());
			fail("bound twice");
		} catch (NameAlreadyBoundException expected) {
		}
		try {
			first.lookup("Service/TestMissing");
			fail("not bound");
		} catch (NameNotFoundException expected) {
		}
	}
}
