package com.quarivan.message;

/**
 * Datum represents a single datum in a message. A datum is composed of a tuple
 * (name, type, value). <code>Datum</code>s in a message do not have to be
 * unique. That is, a message may contain multiple datums having the same
 * (name, type) tuple.
 * <p>
 * IMPORTANT. <code>Datum</code>s must use one of the below defined types.
 * Fore example, a character must <code>Datum.TYPE_Char</code>.
 * <p>
 * <ul>
 * <li><code>Datum.TYPE_CHAR</code>
 * <li><code>Datum.TYPE_STRING</code>
 * <li><code>Datum.TYPE_BOOLEAN</code>
 * <li><code>Datum.TYPE_BYTE</code>
 * <li><code>Datum.TYPE_DOUBLE</code>
 * <li><code>Datum.TYPE_FLOAT</code>
 * <li><code>Datum.TYPE_INTEGER</code>
 * <li><code>Datum.TYPE_LONG</code>
 * <li><code>Datum.TYPE_SHORT</code>
 * <li><code>Datum.TYPE_OBJECT</code>
 * <li><code>Datum.TYPE_MAP_MESSAGE</code>
 * <li><code>Datum.TYPE_PRIMITIVE</code>
 * </ul>
 * 
 * @see XMapMessage
 */
public class Datum implements java.io.Serializable
{

	/**
	 * Datum type. <code>TYPE_OBJECT</code> indicates a Java object value. It
	 * must be a Java serializable object or a <code>MapMessage</code>. Note
	 * that <code>String</code> objects must use
	 * <code>TYPE_STRING</code> instead.
	 */
	public static final short TYPE_OBJECT = 1;

	/**
	 * Datum type. <code>TYPE_MAP_MESSAGE</code> indicates <code>MapMessage</code>
	 * objects that must implement <code>MapMessage</code>.
	 */
	public static final short TYPE_MAP_MESSAGE = 2;

	/**
	 * Datum type. <code>TYPE_PRIMITIVE</code> indicates a datum of the primitive
	 * type defined by string value representation. Note that this type is a
	 * union of [<code>TYPE_BOOLEAN, TYPE_BYTE, TYPE_DOUBLE, TYPE_FLOAT,
	 * TYPE_INTEGER, TYPE_LONG, TYPE_SHORT</code>].
	 */
	public static final short TYPE_PRIMITIVE = 999;

	/**
	 * Datum type. <code>TYPE_BYTE</code> indicates a Byte value. Use. <code>append()</code>
	 * or <code>getDatumByte()</code> for setting or getting the value.
	 */
	public static final short TYPE_BYTE = 3;

	/**
	 * Datum type. <code>TYPE_CHAR</code> indicates a <code>char</code> object.
	 * Use <code>append()</code> or <code>getDatumCharacter()</code> for setting
	 * or getting the value.
	 */
	public static final short TYPE_CHAR = 4;

	/**
	 * Datum type. <code>TYPE_DOUBLE</code> indicates a Double value. Use
	 * <code>append()</code> or <code>getDatumDouble()</code> for setting or
	 * getting the value.
	 */
	public static final short TYPE_DOUBLE = 5;

	/**
	 * Datum type. <code>TYPE_FLOAT</code> indicates a Float value. Use <code>
	 * append()</code> or <code>getDatumFloat()</code> for setting or getting the
	 * value.
	 */
	public static final short TYPE_FLOAT = 6;

	/**
	 * Datum type. <code>TYPE_INTEGER</code> indicates a Integer value. Use
	 * <code>append()</code> or <code>getDatumInteger()</code> for setting or
	 * getting the value.
	 */
	public static final short TYPE_INTEGER = 7;

	/**
	 * Datum type. <code>TYPE_LONG</code> indicates a Long value. Use
	 * <code>append()</code> or <code>getDatumLong()</code> for setting or
	 * getting the value.
	 */
	public static final short TYPE_LONG = 8;

	/**
	 * Datum type. <code>TYPE_SHORT</code> indicates a Short value. Use
	 * <code>append()</code> or <code>getDatumShort()</code> for setting or
	 * getting the value.
	 */
	public static final short TYPE_SHORT = 9;

	/**
	 * Datum type. <code>TYPE_BOOLEAN</code> indicates a boolean value. Use
	 * <code>append()</code> or <code>getDatumBoolean()</code> for setting or
	 * getting the value.
	 */
	public static final short TYPE_BOOLEAN = 10;

	/**
	 * Datum type. <code>TYPE_STRING</code> indicates a <code>String</code>
	 * object. Use <code>append()</code> or <code>getDatumString()</code> for
	 * setting or getting the value.
	 */
	public static final short TYPE_STRING = 11;

	/**
	 * Only a default: every constructor assigns the type, and Datum(name, value) passes
	 * TYPE_OBJECT.
	 */
	private short type = TYPE_OBJECT;
	/**
	 * Names need not be unique in a message, so a name alone may match several datums.
	 */
	private String name;
	private Object value;

	/**
	 * Constructs a <code>Datum</code> with specified name, value, and type.
	 * 
	 * @param name
	 *            Datum name
	 * @param value
	 *            Datum value. The value must NOT be <code>Datum</code>
	 *            type-wrapped.
	 * @param type
	 *            Datum type
	 */
	public Datum(String name, Object value, short type)
	{
		// The type is not checked against the value's class or against the TYPE_ codes; a mismatch
		// shows only when a reader casts the value.
		this.name = name;
		// The reference is stored as given, so later changes to a mutable value show through
		// getValue().
		this.value = value;
		this.type = type;
	}

	/**
	 * Constructs a <code>TYPE_OBJECT</code> type datum.
	 * 
	 * @param name
	 *            Datum name
	 * @param value
	 *            Datum value. The value must NOT be <code>Datum</code>
	 *            type-wrapped.
	 */
	public Datum(String name, Object value)
	{
		// Strings should not use this form; TYPE_OBJECT excludes String, which needs TYPE_STRING.
		this(name, value, TYPE_OBJECT);
	}

	/**
	 * Returns the name of this datum.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Returns the value of this datum.
	 */
	public Object getValue()
	{
		return value;
	}

	/**
	 * Returns the datum type.
	 */
	public short getType()
	{
		// Any short passed to the constructor is returned here, not only the TYPE_ codes.
		return type;
	}
}
