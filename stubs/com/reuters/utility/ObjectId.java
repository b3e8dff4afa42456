/*
 * Stand-in for Reuters' ObjectId (com.reuters.utility), which can't be had: a dotted name.
 */
package com.reuters.utility;

public class ObjectId
{
	private final String id;

	public ObjectId(String id)
	{
		this.id = id;
	}

	/**
	 * The last n dot-separated parts, e.g. lastN(1) of "a.b.C" is "C".
	 */
	public ObjectId lastN(int n)
	{
		int index = id.length();
		for (int i = 0; i < n && index > 0; i++) {
			index = id.lastIndexOf('.', index - 1);
		}
		return new ObjectId(id.substring(index + 1));
	}

	public String toString()
	{
		return id;
	}
}
