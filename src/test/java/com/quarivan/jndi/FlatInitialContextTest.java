/*
 * Checks that names bound through the shared initial context are visible through a second
 * InitialContext built from the flat factory class name, for string and FlatName lookups alike,
 * and that binding a taken name or looking up an unbound one throws the standard JNDI exceptions.
 */
package com.quarivan.jndi;

import static org.junit.Assert.*;

import com.quarivan.services.NamingService;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;

import org.junit.Test;

public class FlatInitialContextTest
{
	@Test
	public void bindingsAreSharedAcrossContexts() throws Exception
	{
		InitialContext first = NamingService.getInitialContext();
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.quarivan.jndi.spi.FlatInitialContextFactory");
		InitialContext second = new InitialContext(env);
		Object service = new Object();
		first.bind(new FlatName("Service/TestShared"), service);
		assertSame(service, second.lookup("Service/TestShared"));
		assertSame(service, second.lookup(new FlatName("Service/TestShared")));
		try {
			// The binding made through the first context makes the name taken in the second one
			// too.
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
