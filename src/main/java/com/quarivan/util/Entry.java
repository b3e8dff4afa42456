package com.quarivan.util;

/**
 * Entry encapsulates tagged objects. A tagged object is an object queued with
 * a tag. A tag is an arbitrary object that can be used to identify this
 * object.
 * @see Queue
 */
class Entry
{
	/**
	 * A tag that identifies this entry. This object can be anything the user
	 * wants it to be.
	 */
	Object tag;
	
	/**
	 * The actual tagged object.
	 */
	Object obj;
	
	/**
	 * Constructs a tagged entry using the specified parameters.
	 * @param tag The tag object
	 * @param obj The actual object to store in this entry
	 */
	Entry(Object tag, Object obj)
	{
		// Queue.enqueue(Object, Object) adds only obj to its list and never builds an Entry, so a
		// tag set here is not kept by Queue.
		this.tag = tag;
		this.obj = obj;
	}
	
	/**
	 * Convenience constructor. It creates this object with the specified
	 * object and leaves the tag null.
	 * @param obj the actual object to store in this entry
	 */
	Entry(Object obj)
	{
		this.obj = obj;
	}
}
