package com.quarivan.util;

/**
 * ClassUtil provides methods that operate on objects and classes.
 *
 */
public class ClassUtil
{
  	/**
	 * Returns true if the given class is a primitive base class. Primitive
	 * base classes are any arrays, Enum classes, primitives, and Integer,
	 * Short, Long, Byte, Character, Float, Double, Boolean, and String.
	 * @param c The class or any class
	 */
	public static boolean isPrimitiveBase(Class c)
	{
		// void.class also counts, since Class.isPrimitive is true for it. A null class throws
		// NullPointerException.
		return c.isPrimitive() ||
				c.isArray() ||
				c.isEnum() ||
				c == Integer.class ||
				c == Short.class ||
				c == Long.class ||
				c == Byte.class ||
				c == Character.class ||
				c == Float.class ||
				c == Double.class ||
				c == Boolean.class ||
				c == String.class;
	}
  
  	/**
  	 * Returns true if the given object is a primitive base object. Primitive
  	 * base objects are:<br>
  	 * 1. Arrays<br>
  	 * 2. Enums<br>
  	 * 3. All boxed primitive objects<br>
  	 * 4. String<br>
  	 * Returns false if the object is null.
  	 * @param obj The object or any object
  	 */
  	public static boolean isPrimitiveBase(Object obj)
  	{
  		if (obj == null) {
  			return false;
  		}
  		return isPrimitiveBase(obj.getClass());
  	}
  
  	/**
  	 * Same as Class.newInstance() except this method attempts to
  	 * assign non-null values to
  	 * 1. all primitives
  	 * 2. String
  	 * 3. all boxed primitives
  	 * 4. all enums
  	 * If the specified class is not one of the above then it
  	 * invokes Class.newInstance().
  	 * <p>
  	 * Values are assigned as follows:<br>
  	 * <blockquote><table border="1">
  	 * <tr><th>Class</th><th>Value</th></tr>
  	 * <tr><td>boolean</td><td>false</td>
  	 * <tr><td>Boolean</td><td>false</td>
  	 * <tr><td>byte</td><td>0</td>
  	 * <tr><td>Byte</td><td>0</td>
  	 * <tr><td>char</td><td>0</td>
  	 * <tr><td>Character</td><td>0</td>
  	 * <tr><td>short</td><td>0</td>
  	 * <tr><td>Short</td><td>0</td>
  	 * <tr><td>int</td><td>0</td>
  	 * <tr><td>Integer</td><td>0</td>
  	 * <tr><td>long</td><td>0</td>
  	 * <tr><td>Long</td><td>0</td>
  	 * <tr><td>float</td><td>0.0f</td>
  	 * <tr><td>Float</td><td>0.0f</td>
  	 * <tr><td>double</td><td>0.0</td>
  	 * <tr><td>Double</td><td>0.0</td>
  	 * <tr><td>String</td><td>""</td>
  	 * <tr><td>Enum</td><td>The first enum constant, or null if there is none.</td>
   	 * </table></blockquote>
   	 * @param clazz Class to be instantiated. This parameter is the same as clazz.newInstance().
  	 */
  	public static Object newInstance(Class clazz) throws InstantiationException, IllegalAccessException
  	{
  		// Primitive and boxed classes return the same boxed value. For example, both int.class and
  		// Integer.class give Integer 0.
  		if (clazz == String.class) {
  			return "";
  		} else if (clazz == boolean.class || clazz == Boolean.class) {
  			return Boolean.FALSE;
  		} else if (clazz == byte.class || clazz == Byte.class) {
  			return (byte) 0;
  		} else if (clazz == char.class || clazz == Character.class) {
  			return (char) 0;
  		} else if (clazz == short.class || clazz == Short.class) {
  			return (short) 0;
  		} else if (clazz == int.class || clazz == Integer.class) {
  			return 0;
  		} else if (clazz == long.class || clazz == Long.class) {
  			return 0L;
  		} else if (clazz == float.class || clazz == Float.class) {
  			return 0.0f;
  		} else if (clazz == double.class || clazz == Double.class) {
  			return 0.0;
  		} else {
  			// Check if Enum class
  			Object[] c = clazz.getEnumConstants();
  			// getEnumConstants is null for any class that is not an enum, so only non-enum classes
  			// reach Class.newInstance.
  			if (c == null) {
  				// This needs an accessible no-argument constructor. Interfaces, arrays, void and
  				// abstract classes throw InstantiationException.
  				return clazz.newInstance();
  			} else {
  				if (c.length > 0) {
  					return c[0];
  				} else {
  					// An enum with no constants yields null, the only null result of this method.
  					return null;
  				}
  			}
  		}
  	}

}
