/*
 * JNDI service provider entry point: each call builds a new FlatInitialContext from the given
 * environment table.
 */
package com.quarivan.jndi.spi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

// SPI Provider
public class FlatInitialContextFactory implements InitialContextFactory
{
	public Context getInitialContext(Hashtable hashTable)
			throws NamingException
	{
		return new FlatInitialContext(hashTable);
	}
}
