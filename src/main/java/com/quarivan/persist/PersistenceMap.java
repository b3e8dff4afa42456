/*
 * Stores named values in a HashMap keyed by property name, and writes them out and reads them back
 * through Java's Externalizable mechanism. Primitive puts box the value. Each typed getter looks
 * the name up, throws NullPointerException when nothing is stored, and throws
 * NumberFormatException when the stored box is another wrapper class. writeExternal emits the
 * entry count and then key and value pairs, and readExternal reads them back in that order into
 * the map made by the no-argument constructor.
 */
package com.quarivan.persist;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * PersistenceMap is a HashMap wrapper class especially designed for persistence
 * purposes. It provides typed put and get convenience methods for primitive
 * values. The typed getters throw unchecked exceptions if a property is
 * missing or has a different type. The supported primitive types are:
 * <ul>
 * <li>boolean</li>
 * <li>byte</li>
 * <li>char</li>
 * <li>double</li>
 * <li>float</li>
 * <li>int</li>
 * <li>long</li>
 * <li>short</li>
 * </ul>
 * 
 */
public class PersistenceMap implements Externalizable
{
	/**
	 * Serialization compares this value with the one recorded in a stream, so changing it makes
	 * streams written before the change fail to load.
	 */
	static final long serialVersionUID = 1001L;

	/**
	 * Keys are always Strings because every put takes a String name, and writeExternal and
	 * readExternal cast keys to String on that basis.
	 */
	private HashMap m_map;

	/**
	 * Externalizable needs this public no-argument constructor, since deserialization creates the
	 * object through it before readExternal fills the map.
	 */
	public PersistenceMap() {
		this(10);
	}
	
	public PersistenceMap(int initialCapacity) {
		// A load factor of 1 lets the table fill to its full bucket count before it grows.
		m_map = new HashMap(initialCapacity, 1f);
	}
	
	public PersistenceMap(int initialCapacity, float loadFactor) {
		m_map = new HashMap(initialCapacity, loadFactor);
	}
	
	/**
	 * Returns the map's live view, so a removal through it also removes the entry from this map.
	 */
	public Set entrySet() {
		return m_map.entrySet();
	}
	
	public Set keySet() {
		return m_map.keySet();
	}
	
	public int size() {
		return m_map.size();
	}

	/**
	 * Any object may be stored here, but each typed getter rejects it unless it is the matching
	 * wrapper, and a stored null reads back as a missing property.
	 */
	public void put(String property, Object value) {
		m_map.put(property, value);
	}

	public void put(String property, byte value) {
		m_map.put(property, new Byte(value));
	}

	public void put(String property, char value) {
		m_map.put(property, new Character(value));
	}

	public void put(String property, int value) {
		m_map.put(property, new Integer(value));
	}

	public void put(String property, short value) {
		m_map.put(property, new Short(value));
	}

	public void put(String property, long value) {
		m_map.put(property, new Long(value));
	}

	public void put(String property, double value) {
		m_map.put(property, new Double(value));
	}

	public void put(String property, float value) {
		m_map.put(property, new Float(value));
	}

	public void put(String property, boolean value) {
		m_map.put(property, new Boolean(value));
	}
	
	public Object get(String property) {
		return m_map.get(property);
	}
	
	/**
	 * Returns the byte widened to int with its sign kept, so a stored (byte)-5 reads back as -5,
	 * not 251.
	 */
	public int getByte(String property) throws NumberFormatException
	{
		Object obj = m_map.get(property);
		if (obj == null) {
			throw new NullPointerException(property
					+ ": The property does not exist.");
		}
		if ((obj instanceof Byte) == false) {
			throw new NumberFormatException(property
					+ ": The object type is not Byte.");
		}
		return ((Byte) obj).byteValue();
	}

	/**
	 * Returns the character's code as an int, so a stored 'A' reads back as 65.
	 */
	public int getChar(String property) throws NumberFormatException
	{
		Object obj = m_map.get(property);
		if (obj == null) {
			throw new NullPointerException(property
					+ ": The property does not exist.");
		}
		if ((obj instanceof Character) == false) {
			throw new NumberFormatException(property
					+ ": The object type is not Character.");
		}
		return ((Character) obj).charValue();
	}

	public int getInt(String property) throws NumberFormatException
	{
		Object obj = m_map.get(property);
		if (obj == null) {
			throw new NullPointerException(property
					+ ": The property does not exist.");
		}
		if ((obj instanceof Integer) == false) {
			throw new NumberFormatException(property
					+ ": The object type is not Integer");
		}
		// The instanceof check above makes this unboxing cast succeed, and no widening is done, so
		// a Short stored under this name throws instead of reading as an int.
		return (Integer) obj;
	}
	
	public int getShort(String property) throws NumberFormatException
	{
		Object obj = m_map.get(property);
		if (obj == null) {
			throw new NullPointerException(property
					+ ": The property does not exist.");
		}
		if ((obj instanceof Short) == false) {
			throw new NumberFormatException(property
					+ ": The object type is not Short.");
		}
		return (Short) obj;
	}

	public long getLong(String property) throws NumberFormatException
	{
		Object obj = m_map.get(property);
		if (obj == null) {
			throw new NullPointerException(property
					+ ": The property does not exist.");
		}
		if ((obj instanceof Long) == false) {
			throw new NumberFormatException(property
					+ ": The object type is not Long.");
		}
		return (Long) obj;
	}

	public double getDouble(String property) throws NumberFormatException
	{
		Object obj = m_map.get(property);
		if (obj == null) {
			throw new NullPointerException(property
					+ ": The property does not exist.");
		}
		if ((obj instanceof Double) == false) {
			throw new NumberFormatException(property
					+ ": The object type is not Double.");
		}
		return (Double) obj;
	}
	
	public float getFloat(String property) throws NumberFormatException
	{
		Object obj = m_map.get(property);
		if (obj == null) {
			throw new NullPointerException(property
					+ ": The property does not exist.");
		}
		if ((obj instanceof Float) == false) {
			throw new NumberFormatException(property
					+ ": The object type is not Float.");
		}
		return (Float) obj;
	}
	
	public boolean getBoolean(String property) throws NumberFormatException
	{
		Object obj = m_map.get(property);
		if (obj == null) {
			throw new NullPointerException(property
					+ ": The property does not exist.");
		}
		if ((obj instanceof Boolean) == false) {
			throw new NumberFormatException(property
					+ ": The object type is not Boolean.");
		}
		return (Boolean) obj;
	}
	
	
	public void writeExternal(ObjectOutput out) throws IOException
	{
		// The count comes first because readExternal loops exactly that many times, and each key
		// is written before its value.
		out.writeInt(m_map.size());
		Set keySet = keySet();
		Iterator iterator = keySet.iterator();
		// Entries come out in HashMap iteration order, and readExternal depends only on the
		// key-value pairing, not on that order.
		while (iterator.hasNext()) {
			String key = (String)iterator.next();
			out.writeObject(key);
			Object value = m_map.get(key);
			out.writeObject(value);
		}
	}
	
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException
	{
		int entryCount = in.readInt();
		// Entries are added to whatever the map already holds, so a key that appears twice in the
		// stream keeps its last value.
		for (int i = 0; i < entryCount; i++) {
			String key = (String)in.readObject();
			Object value = in.readObject();
			m_map.put(key, value);
		}
	}	
}
