/*
 * Keeps a message as an ordered list of named Datum entries, each tagged with a type code. Every
 * addValue overload ends in append, which stores entries in insertion order. Java picks the
 * overload from the argument's static type, so that type decides the datum's type code. Reads scan
 * from the front, so with repeated names only the first entry is visible to getValue and the typed
 * getters, while getAllData and the nested and non-nested splits return all of them.
 */
package com.quarivan.message;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * XMapMessage is an ordered list of <code>Datum</code>s. Names may repeat;
 * getDatum and getValue return the first match. A nested XMapMessage is kept
 * as a <code>Datum.TYPE_MAP_MESSAGE</code> datum.
 */
public class XMapMessage implements IMapMessage, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Insertion order is kept and names may repeat; nothing removes duplicates.
	 */
	private ArrayList<Datum> data = new ArrayList<Datum>();

	public XMapMessage()
	{
	}

	public Datum append(Datum datum)
	{
		data.add(datum);
		return datum;
	}

	public Datum append(String key, Object value)
	{
		// The runtime check catches a nested message passed as Object, so it is still tagged
		// TYPE_MAP_MESSAGE.
		if (value instanceof XMapMessage) {
			return append(new Datum(key, value, Datum.TYPE_MAP_MESSAGE));
		}
		return append(new Datum(key, value, Datum.TYPE_OBJECT));
	}

	public Datum append(String key, boolean value)
	{
		return append(new Datum(key, Boolean.valueOf(value), Datum.TYPE_BOOLEAN));
	}

	public Datum append(String key, byte value)
	{
		return append(new Datum(key, Byte.valueOf(value), Datum.TYPE_BYTE));
	}

	public void addValue(Datum datum)
	{
		append(datum);
	}

	/**
	 * A boxed Integer or Double reaches this overload, not the int or double one, so it is stored
	 * as TYPE_OBJECT. addValue("QTY", 100) gives TYPE_INTEGER, but addValue("QTY",
	 * Integer.valueOf(100)) gives TYPE_OBJECT.
	 */
	public void addValue(String name, Object value)
	{
		append(name, value);
	}

	public void addValue(String name, XMapMessage value)
	{
		append(new Datum(name, value, Datum.TYPE_MAP_MESSAGE));
	}

	public void addValue(String name, String value)
	{
		append(new Datum(name, value, Datum.TYPE_STRING));
	}

	public void addValue(String name, int value)
	{
		append(new Datum(name, Integer.valueOf(value), Datum.TYPE_INTEGER));
	}

	public void addValue(String name, double value)
	{
		append(new Datum(name, Double.valueOf(value), Datum.TYPE_DOUBLE));
	}

	public void addValue(String name, boolean value)
	{
		append(name, value);
	}

	public void addValue(String name, byte value)
	{
		append(name, value);
	}

	/**
	 * Returns the first datum of the specified name, or null.
	 */
	public Datum getDatum(String name)
	{
		for (Datum datum : data) {
			// Null-safe match: a null name finds the first datum whose name is null.
			if (name == null ? datum.getName() == null : name.equals(datum.getName())) {
				return datum;
			}
		}
		return null;
	}

	/**
	 * Returns the value of the first datum of the specified name, or null.
	 */
	public Object getValue(String name)
	{
		Datum datum = getDatum(name);
		// Here a datum stored with a null value cannot be told apart from a missing one.
		return datum == null ? null : datum.getValue();
	}

	public String getString(String name) throws InvalidTypeException
	{
		Object value = getRequiredValue(name);
		return value.toString();
	}

	public boolean getBoolean(String name) throws InvalidTypeException
	{
		Object value = getRequiredValue(name);
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		if (value instanceof String) {
			// Only the string true, in any case and after trimming, gives true; any other string,
			// such as yes, gives false instead of an error.
			return Boolean.valueOf(((String) value).trim()).booleanValue();
		}
		throw new InvalidTypeException(name + " is " + value.getClass().getName() + ", not boolean");
	}

	public int getInt(String name) throws InvalidTypeException
	{
		Object value = getRequiredValue(name);
		if (value instanceof Number) {
			// Numbers are narrowed with intValue, so a Double of 25.9 yields 25. Other values are
			// parsed from their trimmed text, so " 42 " yields 42.
			return ((Number) value).intValue();
		}
		try {
			return Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException ex) {
			throw new InvalidTypeException(name + " is not an int: " + value);
		}
	}

	private Object getRequiredValue(String name) throws InvalidTypeException
	{
		Object value = getValue(name);
		// A null value and an absent name both end in InvalidTypeException reporting not found.
		if (value == null) {
			throw new InvalidTypeException(name + " not found");
		}
		return value;
	}

	public Datum[] getAllData()
	{
		// Each call returns a fresh array, but the Datum objects in it are the message's own.
		return data.toArray(new Datum[data.size()]);
	}

	/**
	 * Returns the datums whose values are nested XMapMessages.
	 */
	public Datum[] getAllXMapMessages()
	{
		return getData(true);
	}

	/**
	 * Returns the datums whose values are not nested XMapMessages.
	 */
	public Datum[] getAllNonXMapMessages()
	{
		return getData(false);
	}

	private Datum[] getData(boolean nested)
	{
		ArrayList<Datum> list = new ArrayList<Datum>();
		for (Datum datum : data) {
			// Splits on the type code, so getAllXMapMessages and getAllNonXMapMessages together
			// return every datum exactly once, each in insertion order.
			if ((datum.getType() == Datum.TYPE_MAP_MESSAGE) == nested) {
				list.add(datum);
			}
		}
		return list.toArray(new Datum[list.size()]);
	}

	public void clear()
	{
		data.clear();
	}

	/**
	 * Prints the message to stdout.
	 */
	public void dump()
	{
		System.out.println(this);
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer("{");
		for (int i = 0; i < data.size(); i++) {
			Datum datum = data.get(i);
			// Nested messages print through their own toString, for example {ID=ORD-1,
			// FILL={QTY=100, PRICE=25.5}}.
			buffer.append(i == 0 ? "" : ", ").append(datum.getName()).append('=').append(datum.getValue());
		}
		return buffer.append('}').toString();
	}
}
