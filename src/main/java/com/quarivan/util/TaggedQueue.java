package com.quarivan.util;

import java.util.HashMap;

/**
 * TaggedQueue maintains an association between tagged queued objects and tags.
 * Key to TaggedQueue is Entry, which encapsulates a tag and an object to be
 * queued. TaggedQueue queues Entry objects as opposed to plain objects. Each
 * queued object must have a tag, which may be system provided or user
 * supplied. TaggedQueue maintains a HashMap object in addition to the Queue
 * object inherited. The HashMap object associates a tag with an Entry object.
 * As long as any objects are queued (or not dequeued yet) they will remain in
 * the HashMap. Note that enqueue(tag, obj) will ALWAYS add the specified tagged
 * object at the end of the queue. In other words, it does not maintain the
 * original insertion order at the time tag is put into the HashMap.
 * 
 * @see com.quarivan.util.Queue
 * 
 */
public class TaggedQueue extends Queue
{
	/**
	 * Maps each tag to its Entry. It holds just the entries currently queued, so every enqueue and
	 * dequeue must update both the map and the list.
	 */
	private HashMap map = new HashMap(100, 0.75f);

	/**
	 * Constructs a TaggedQueue object.
	 */
	public TaggedQueue()
	{
		super();
	}

	/**
	 * For a tag already queued, the existing Entry keeps its original object and obj is not
	 * stored. Only its position moves to the end.
	 */
	public void enqueue(Object tag, Object obj)
	{
		Entry entry = (Entry) map.get(tag);
		if (entry == null) {
			entry = new Entry(tag, obj);
			map.put(tag, entry);
		} else {
			// The tag is already queued: take its entry out so that it is
			// re-enqueued at the end of the queue.
			list.remove(entry);
		}
		super.enqueue(tag, entry);
	}

	/**
	 * Enqueues the specified object, tagged with the hash code of its entry.
	 */
	public void enqueue(Object obj)
	{
		Entry entry = new Entry(obj);
		// The generated tag is the entry's hash code as a decimal string.
		entry.tag = "" + entry.hashCode();
		map.put(entry.tag, entry);
		super.enqueue(entry.tag, entry);
	}

	public Object dequeue()
	{
		Entry entry = (Entry) super.dequeue();
		// Removing the tag lets the same tag be enqueued later as a new entry.
		map.remove(entry.tag);
		return entry;
	}

}
