/*
 * Builds a one-line text form of an object from its public instance fields, written as the short
 * class name and then name=value pairs in braces. toStringPublicMembers walks the fields and hands
 * each value to appendValue, which opens up arrays at any depth.
 */
package com.quarivan.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reflection helpers.
 */
public class ReflectionUtil
{
	/**
	 * Returns the short class name followed by the values of the object's
	 * public instance fields, e.g. "Item{symbol=IBM, side=66}".
	 */
	public static String toStringPublicMembers(Object object)
	{
		StringBuffer buffer = new StringBuffer(StringManipulator.getShortClassName(object)).append('{');
		Field[] fields = object.getClass().getFields();
		String separator = "";
		for (int i = 0; i < fields.length; i++) {
			// Static fields are skipped, so only per-object state is shown.
			if (Modifier.isStatic(fields[i].getModifiers())) {
				continue;
			}
			buffer.append(separator).append(fields[i].getName()).append('=');
			separator = ", ";
			try {
				// A field whose value cannot be read is printed as '?', and the rest of the fields
				// are still listed.
				appendValue(buffer, fields[i].get(object));
			} catch (IllegalAccessException ex) {
				buffer.append('?');
			}
		}
		return buffer.append('}').toString();
	}

	private static void appendValue(StringBuffer buffer, Object value)
	{
		// A byte[] is printed as text decoded with the platform charset. Any other array recurses
		// element by element, so int[][]{{1},{2}} gives [[1], [2]], and null prints as null.
		if (value instanceof byte[]) {
			buffer.append(new String((byte[]) value));
		} else if (value != null && value.getClass().isArray()) {
			buffer.append('[');
			for (int i = 0; i < Array.getLength(value); i++) {
				buffer.append(i == 0 ? "" : ", ");
				appendValue(buffer, Array.get(value, i));
			}
			buffer.append(']');
		} else {
			buffer.append(value);
		}
	}
}
