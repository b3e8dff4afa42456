package com.quarivan.message;

/**
 * A message is an ordered list of Datum entries. append adds at the end, and because names may
 * repeat, getDatum and getValue return one of possibly several matches. The documented exceptions
 * are not in any throws clause, so implementations can throw them only as unchecked exceptions.
 */
public interface IMapMessage
{
	/**
	 * Appends a datum to the end of an existing message according according to
	 * the specified name and type.
	 * 
	 * @param key
	 *            Datum key
	 * @param value
	 *            Datum value
	 * @throws UnSupportedException
	 *             Thrown if the implementation does not support the operation.
	 * @throws GeneralException
	 *             Thrown if the operation cannot be performed due to conflict
	 *             precondition check, etc.
	 */
	public Datum append(String key, Object value);

	/**
	 * Appends a boolean datum.
	 * 
	 * @throws UnSupportedException
	 *             Thrown if the implementation does not support the operation.
	 */
	public Datum append(String key, boolean data);

	/**
	 * Appends a byte datum.
	 * 
	 * @throws UnSupportedException
	 *             Thrown if the implementation does not support the operation.
	 * @see #append(String , Object )
	 */
	public Datum append(String key, byte data);

	/**
	 * Appends a datum to the end of an existing message.
	 * 
	 * @param datum
	 *            Datum object. Do not confuse with
	 *            <code> Datum( name, value)</code> which is protected for
	 *            internal use only.
	 * @throws UnSupportedException
	 *             Thrown if the implementation does not support the operation.
	 * @throws GeneralException
	 *             Thrown if the operation cannot be performed due to conflict
	 *             precondition check, etc.
	 */
	public Datum append(Datum datum);

	/**
	 * getDatum Returns the <code>Datum</code> object matching the specified
	 * name.
	 * 
	 * @param name
	 *            Datum name
	 */
	public Datum getDatum(String name);

	/**
	 * Returns the datum value associated with specified name.
	 */
	public Object getValue(String name);
}
