package com.quarivan.ui.swing.util;

import java.util.Comparator;
import java.util.Vector;

/**
 * Compares the rows of a DefaultTableModel's data vector (each row a Vector) by the value in one
 * column. Nulls come first; values of one Comparable class compare naturally, others by text.
 */
public class ColumnSorter implements Comparator
{
	private int colIndex;
	private boolean ascending;

	public ColumnSorter(int colIndex, boolean ascending)
	{
		this.colIndex = colIndex;
		this.ascending = ascending;
	}

	public int compare(Object row1, Object row2)
	{
		int result = compareValues(((Vector) row1).get(colIndex), ((Vector) row2).get(colIndex), false);
		return ascending ? result : -result;
	}

	/**
	 * Shared with TableSorter. With asText the values are always compared by their text.
	 */
	static int compareValues(Object o1, Object o2, boolean asText)
	{
		if (o1 == null || o2 == null) {
			return (o1 == null ? 0 : 1) - (o2 == null ? 0 : 1);
		}
		if (!asText && o1 instanceof Comparable && o1.getClass() == o2.getClass()) {
			return ((Comparable) o1).compareTo(o2);
		}
		return o1.toString().compareTo(o2.toString());
	}
}
