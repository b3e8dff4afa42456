/*
 * Parses any string into a FlatName whose single component is the whole string, with no splitting.
 */
package com.quarivan.jndi.spi;

import com.quarivan.jndi.FlatName;

import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

class FlatNameParser implements NameParser
{
	public Name parse(String cName) throws NamingException
	{
		return new FlatName(cName);
	}
}
