/*
 * Singly linked list with a sentinel header and a tail pointer, giving constant-time append at the
 * tail and removal at the head. Entries are exposed so callers can walk the chain from
 * getHeaderEntry and splice it with replaceTopEntries. itemCount, not the links, decides emptiness
 * for the getters.
 */
package com.quarivan.message.eventq;

import java.util.NoSuchElementException;

final class SList implements Cloneable
{
	private Entry header;
	private Entry tail;
	private int itemCount;
	
	static class Entry 
	{
		public Entry next;
		public Object item;
		
		public Entry(Entry next, Object item)
		{
			this.next = next;
			this.item = item;
		}
	}

	public SList()
	{
		// The header never holds an item, and an empty list has tail equal to header.
		tail = header = new Entry(null, null);
		itemCount = 0;
	}
	
	public Entry add(Object itemP)
	{
		Entry entry = new Entry(null, itemP);
		
		tail.next = entry;
		tail = entry;
		itemCount++;
		
		return entry;
	}

	/**
	 * Drops the leading entries by linking the header to entry, the node that follows them, and
	 * subtracts count from the size. For example, list a, b, c with the c node and count 2 leaves
	 * c alone with size 1. A null entry empties the list.
	 */
	public void replaceTopEntries(Entry entry, int count)
	{
		header.next = entry;
		if (entry == null)
		{
			System.out.println(getClass().getName() + ".replaceTopEntries() - entry is null!");
			tail = header;
			itemCount = 0;
		}
		else
		{
			itemCount -= count;
		}
	}
	
	public Entry getHeaderEntry()
	{
		return header;
	}

	public Entry getTailEntry()
	{
		return tail;
	}
	
	public Entry getFirstEntry()
	{
		if (itemCount == 0)
			return null;
		return header.next;
	}
	
	public Entry getLastEntry()
	{
		if (itemCount == 0)
			return null;
		return tail;
	}

	public Object getFirstItem()
	{
		if (itemCount == 0)
			throw new NoSuchElementException();
		return header.next.item;
	}
	
	public Object getLastItem()
	{
		if (itemCount == 0)
			throw new NoSuchElementException();
		return tail.item;
	}

	public Object removeFirst()
	{
		if (itemCount == 0)
			throw new IndexOutOfBoundsException("Index: 0, Size: 0");

		Entry entry = header.next;
		// Removing the only entry moves tail back to the sentinel so the next add links from the
		// header.
		if (entry == tail)
			tail = header;
		header.next = entry.next;
		
		itemCount--;

		return entry.item;
	}
	
	public int size()
	{
		return itemCount;
	}
}
