/*
 * Holds a name of exactly one component, plus an optional bound class name and description. The
 * constructor stores cName through the superclass, and the overridden add and remove methods
 * afterwards leave that component unchanged.
 */
package com.quarivan.jndi;

import javax.naming.CompositeName;
import javax.naming.InvalidNameException;
import javax.naming.Name;

final public class FlatName extends CompositeName
{
	private String boundedClassName = null;
	private String description = null;

	public FlatName(String cName)
	{
		this(cName, null, null);
	}

	public FlatName(String cName, String boundedClassName, String description)
	{
		try
		{
			// CompositeName.add is called directly because this class's own add ignores its
			// argument.
			super.add(cName);
		}
		catch (InvalidNameException ex)
		{
			ex.printStackTrace();
		}
		this.boundedClassName = boundedClassName;
		this.description = description;
	}

	public String getBoundedClassName()
	{
		return boundedClassName;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * Like the other add overloads, this returns the same name without changing it.
	 */
	public Name add(int posn, String comp) throws InvalidNameException
	{
		return this;
	}

	public Name add(String comp) throws InvalidNameException
	{
		return this;
	}

	public Name addAll(int posn, Name n) throws InvalidNameException
	{
		return this;
	}

	public Name addAll(Name suffix) throws InvalidNameException
	{
		return this;
	}

	public Object remove(int posn) throws InvalidNameException
	{
		return null;
	}
}
