/*
 * Implements javax.naming.Context over one static map, so every instance, whatever environment it
 * was created with, reads and writes the same bindings. key() flattens Name arguments to a string,
 * and each Name overload delegates to its String twin, so both forms reach the same entry. Map
 * access is synchronized on the map itself. The environment belongs to each instance and is cloned
 * on the way in and on the way out. Listing and subcontext operations throw
 * OperationNotSupportedException.
 */
package com.quarivan.jndi.spi;

import java.util.HashMap;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

/**
 * A flat, in-memory naming context. Every context that FlatInitialContextFactory
 * makes shares the same bindings, so a service bound through one is found
 * through the others. Names are flat: "Service/Logger" is one name.
 */
public class FlatInitialContext implements Context
{
	/**
	 * Static, so it is shared by all instances loaded through this class's class loader; every
	 * access must hold synchronized (bindings).
	 */
	private static final HashMap<String, Object> bindings = new HashMap<String, Object>();

	private Hashtable environment;

	public FlatInitialContext(Hashtable environment)
	{
		// Cloned so that later changes to the caller's table do not reach this context; a null
		// environment becomes an empty one.
		this.environment = environment == null ? new Hashtable() : (Hashtable) environment.clone();
	}

	/**
	 * Joins the components with '/', so a Name with the components Service and Logger becomes the
	 * key Service/Logger, the same as the string form; an empty Name gives the empty key.
	 */
	private static String key(Name name)
	{
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < name.size(); i++) {
			buffer.append(i == 0 ? "" : "/").append(name.get(i));
		}
		return buffer.toString();
	}

	public Object lookup(Name name) throws NamingException
	{
		return lookup(key(name));
	}

	public Object lookup(String name) throws NamingException
	{
		synchronized (bindings) {
			// containsKey, not a null check, decides a miss, so a name bound to null returns null
			// instead of throwing.
			if (!bindings.containsKey(name)) {
				throw new NameNotFoundException(name);
			}
			return bindings.get(name);
		}
	}

	public void bind(Name name, Object obj) throws NamingException
	{
		bind(key(name), obj);
	}

	public void bind(String name, Object obj) throws NamingException
	{
		synchronized (bindings) {
			// bind refuses a name that is already bound; rebind below overwrites it instead.
			if (bindings.containsKey(name)) {
				throw new NameAlreadyBoundException(name);
			}
			bindings.put(name, obj);
		}
	}

	public void rebind(Name name, Object obj) throws NamingException
	{
		rebind(key(name), obj);
	}

	public void rebind(String name, Object obj) throws NamingException
	{
		synchronized (bindings) {
			bindings.put(name, obj);
		}
	}

	public void unbind(Name name) throws NamingException
	{
		unbind(key(name));
	}

	public void unbind(String name) throws NamingException
	{
		synchronized (bindings) {
			// Removing a name that is not bound does nothing and throws no exception.
			bindings.remove(name);
		}
	}

	public void rename(Name oldName, Name newName) throws NamingException
	{
		rename(key(oldName), key(newName));
	}

	public void rename(String oldName, String newName) throws NamingException
	{
		// Holding the lock across lookup and bind makes the move atomic, and because the monitor
		// is reentrant the nested synchronized calls do not block. A missing old name throws
		// NameNotFoundException and a taken new name throws NameAlreadyBoundException, both before
		// anything is removed.
		synchronized (bindings) {
			bind(newName, lookup(oldName));
			bindings.remove(oldName);
		}
	}

	public NamingEnumeration list(Name name) throws NamingException
	{
		throw new OperationNotSupportedException("list");
	}

	public NamingEnumeration list(String name) throws NamingException
	{
		throw new OperationNotSupportedException("list");
	}

	public NamingEnumeration listBindings(Name name) throws NamingException
	{
		throw new OperationNotSupportedException("listBindings");
	}

	public NamingEnumeration listBindings(String name) throws NamingException
	{
		throw new OperationNotSupportedException("listBindings");
	}

	public void destroySubcontext(Name name) throws NamingException
	{
		throw new OperationNotSupportedException("flat namespace");
	}

	public void destroySubcontext(String name) throws NamingException
	{
		throw new OperationNotSupportedException("flat namespace");
	}

	public Context createSubcontext(Name name) throws NamingException
	{
		throw new OperationNotSupportedException("flat namespace");
	}

	public Context createSubcontext(String name) throws NamingException
	{
		throw new OperationNotSupportedException("flat namespace");
	}

	public Object lookupLink(Name name) throws NamingException
	{
		return lookup(name);
	}

	public Object lookupLink(String name) throws NamingException
	{
		return lookup(name);
	}

	public NameParser getNameParser(Name name) throws NamingException
	{
		return new FlatNameParser();
	}

	public NameParser getNameParser(String name) throws NamingException
	{
		return new FlatNameParser();
	}

	public Name composeName(Name name, Name prefix) throws NamingException
	{
		// Clones the prefix before addAll, because addAll changes the Name it is called on.
		return ((Name) prefix.clone()).addAll(name);
	}

	public String composeName(String name, String prefix) throws NamingException
	{
		// An empty prefix returns name unchanged; otherwise the two parts are joined with '/',
		// which matches key().
		return prefix.length() == 0 ? name : prefix + "/" + name;
	}

	public Object addToEnvironment(String propName, Object propVal) throws NamingException
	{
		return environment.put(propName, propVal);
	}

	public Object removeFromEnvironment(String propName) throws NamingException
	{
		return environment.remove(propName);
	}

	public Hashtable getEnvironment() throws NamingException
	{
		// Returns a copy, so callers cannot change this context's environment through the returned
		// table.
		return (Hashtable) environment.clone();
	}

	public void close() throws NamingException
	{
	}

	public String getNameInNamespace() throws NamingException
	{
		return "";
	}
}
