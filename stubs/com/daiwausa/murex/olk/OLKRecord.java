/*
 * Stand-in for Daiwa's Murex OLK record (com.daiwausa.murex.olk), which can't be had: a tagged
 * record of named values, carrying the ID of the event it came with. See OLKSession.
 */
package com.daiwausa.murex.olk;

import java.util.LinkedHashMap;

public class OLKRecord
{
	private String tag;
	private int eventID = -1;
	private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	public String getTag()
	{
		return tag;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	public int getEventID()
	{
		return eventID;
	}

	public void setValue(String name, String value)
	{
		values.put(name, value);
	}

	/**
	 * Copies the tag, the values and the event ID of another record into this one.
	 */
	void copy(OLKRecord from, int eventID)
	{
		tag = from.tag;
		values.clear();
		values.putAll(from.values);
		this.eventID = eventID;
	}

	public String toString()
	{
		return tag + "#" + eventID + values;
	}
}
