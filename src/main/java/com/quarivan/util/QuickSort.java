package com.quarivan.util;

import java.util.ArrayList;

/**
 * In-place quicksort that partitions around the middle element's value. It is not stable, so equal
 * keys may change relative order. Recursion depth grows with how unevenly each pass splits.
 */
public class QuickSort
{
	public static void quickSort(int inputArray[])
	{
		if (inputArray == null)
		{
			return;
		}
		quickSort(inputArray, 0, inputArray.length - 1);
	}

	/**
	 * Start and end are inclusive indexes, and both must lie inside the array. An empty array
	 * gives end -1, which fails the end > start test, so nothing happens.
	 */
	public static void quickSort(int inputArray[], int subArrayStartIndex, int subArrayEndIndex)
	{
		if (inputArray == null)
		{
			return;
		}
		int i = subArrayStartIndex;
		int j = subArrayEndIndex;
		if (subArrayEndIndex > subArrayStartIndex)
		{
			// The pivot value is copied before any swap, because swaps move the element it came
			// from. Example: start 0, end 9 gives pivot index 4.
			int p = inputArray[(subArrayStartIndex + subArrayEndIndex) / 2];
			while (i <= j)
			{
				// The i < end and j > start bounds keep both scans inside the range. Values equal
				// to the pivot stop both scans and get swapped, so runs of duplicates split across
				// both sides.
				while (i < subArrayEndIndex && inputArray[i] < p)
				{
					i++;
				}
				;
				while (j > subArrayStartIndex && inputArray[j] > p)
				{
					j--;
				}
				;
				// When i == j the element swaps with itself and both indexes step past it. This
				// makes j < i and ends the loop.
				if (i <= j)
				{
					swap(inputArray, i, j);
					i++;
					j--;
				}
			}
			;

			// Here j < i holds. Everything in start..j is <= p and everything in i..end is >= p,
			// and anything between them equals p and is already in place.
			if (subArrayStartIndex < j)
				quickSort(inputArray, subArrayStartIndex, j);
			if (i < subArrayEndIndex)
				quickSort(inputArray, i, subArrayEndIndex);
		}
	}

	public static void quickSort(double inputArray[])
	{
		if (inputArray == null)
		{
			return;
		}
		quickSort(inputArray, 0, inputArray.length - 1);
	}

	public static void quickSort(double inputArray[], int subArrayStartIndex, int subArrayEndIndex)
	{
		if (inputArray == null)
		{
			return;
		}
		int i = subArrayStartIndex;
		int j = subArrayEndIndex;
		if (subArrayEndIndex > subArrayStartIndex)
		{
			// NaN compares false with < and >, so it stops both scans. Its final position is not
			// decided by value.
			double p = inputArray[(subArrayStartIndex + subArrayEndIndex) / 2];
			while (i <= j)
			{
				while (i < subArrayEndIndex && inputArray[i] < p)
				{
					i++;
				}
				;
				while (j > subArrayStartIndex && inputArray[j] > p)
				{
					j--;
				}
				;
				if (i <= j)
				{
					swap(inputArray, i, j);
					i++;
					j--;
				}
			}
			;

			if (subArrayStartIndex < j)
				quickSort(inputArray, subArrayStartIndex, j);
			if (i < subArrayEndIndex)
				quickSort(inputArray, i, subArrayEndIndex);
		}
	}

	/**
	 * Orders elements by the text of toString(), not numerically, so "10" sorts before "9". Every
	 * element in the range must be non-null.
	 */
	public static void quickSort(Object inputArray[], int subArrayStartIndex, int subArrayEndIndex)
	{
		// Don't check for null. Assume to be already checked.
		int i = subArrayStartIndex;
		int j = subArrayEndIndex;
		if (subArrayEndIndex > subArrayStartIndex)
		{
			// The pivot's string is taken once. Each scanned element's toString() is called again
			// at every comparison.
			String p = inputArray[(subArrayStartIndex + subArrayEndIndex) / 2].toString();
			while (i <= j)
			{
				while (i < subArrayEndIndex && inputArray[i].toString().compareTo(p) < 0)
				{
					i++;
				}
				;
				while (j > subArrayStartIndex && inputArray[j].toString().compareTo(p) > 0)
				{
					j--;
				}
				;
				if (i <= j)
				{
					swap(inputArray, i, j);
					i++;
					j--;
				}
			}
			;

			if (subArrayStartIndex < j)
				quickSort(inputArray, subArrayStartIndex, j);
			if (i < subArrayEndIndex)
				quickSort(inputArray, i, subArrayEndIndex);
		}
	}

	/**
	 * keys must be non-null, because its length is read before the null check in the four-argument
	 * form.
	 */
	public static void quickSort(int keys[], Object values[])
	{
		quickSort(keys, values, 0, keys.length - 1);
	}

	/**
	 * Sorts keys and moves values in step, so values[k] stays paired with keys[k]. Null arrays or
	 * arrays of different lengths return with both left untouched.
	 */
	public static void quickSort(int keys[], Object values[], int start, int end)
	{
		if (keys == null || values == null)
		{
			return;
		}
		if (keys.length != values.length)
		{
			return;
		}

		int i = start;
		int j = end;
		if (end > start)
		{
			int p = keys[(start + end) / 2];
			while (i <= j)
			{
				while (i < end && keys[i] < p)
				{
					i++;
				}
				;
				while (j > start && keys[j] > p)
				{
					j--;
				}
				;
				if (i <= j)
				{
					swap(keys, i, j);
					// This must mirror every key swap, or the pairs come apart.
					swap(values, i, j);
					i++;
					j--;
				}
			}
			;

			if (start < j)
				quickSort(keys, values, start, j);
			if (i < end)
				quickSort(keys, values, i, end);
		}
	}

	/**
	 * Used by the nested ArrayList sort, which swaps whole nested lists.
	 */
	private static void swap(ArrayList inputArray, int i, int j)
	{
		Object t;
		t = inputArray.get(i);
		inputArray.set(i, inputArray.get(j));
		inputArray.set(j, t);
	}

	private static void swap(int inputArray[], int i, int j)
	{
		int t;
		t = inputArray[i];
		inputArray[i] = inputArray[j];
		inputArray[j] = t;
	}

	private static void swap(Object inputArray[], int i, int j)
	{
		Object t;
		t = inputArray[i];
		inputArray[i] = inputArray[j];
		inputArray[j] = t;
	}

	private static void swap(double inputArray[], int i, int j)
	{
		double t;
		t = inputArray[i];
		inputArray[i] = inputArray[j];
		inputArray[j] = t;
	}

	/**
	 * Sorts the array and places the corresponding values in the same sequence.
	 * 
	 * @param keys
	 *            Keys to be sorted in ascending value.
	 * @param values
	 *            Values mapped to the keys. For the same key index, values are
	 *            swapped.
	 * @param start
	 *            Starting index in the arrays.
	 * @param end
	 *            Ending index in the arrays.
	 */
	public static void quickSort(Object keys[], Object values[], int start, int end)
	{
		// Both arrays must be non-null, and a length mismatch leaves both unsorted. Keys are
		// ordered by toString() text.
		if (keys.length != values.length)
		{
			return;
		}

		int i = start;
		int j = end;
		if (end > start)
		{
			String p = keys[(start + end) / 2].toString();
			while (i <= j)
			{
				while (i < end && keys[i].toString().compareTo(p) < 0)
				{
					i++;
				}
				;
				while (j > start && keys[j].toString().compareTo(p) > 0)
				{
					j--;
				}
				;
				if (i <= j)
				{
					swap(keys, i, j);
					swap(values, i, j);
					i++;
					j--;
				}
			}
			;

			if (start < j)
				quickSort(keys, values, start, j);
			if (i < end)
				quickSort(keys, values, i, end);
		}
	}

	/**
	 * Sorts the 2D nested array.
	 * 
	 * @param inputArray
	 *            Array to sort. The array elements' values are presumed to be
	 *            Object[].
	 * @param nestedIndex
	 *            Sub array index.
	 */
	public static void quickSortNested2D(Object inputArray[], int nestedIndex)
	{
		// An empty array passes end -1, which makes the call a no-op.
		quickSortNested2D(inputArray, 0, inputArray.length - 1, nestedIndex);
	}

	/**
	 * Sorts the 2D nested array.
	 * 
	 * @param inputArray
	 *            Array to sort. The array elements' values are presumed to be
	 *            Object[].
	 * @param subArrayStartIndex
	 *            Start index in the array
	 * @param subArrayEndIndex
	 *            End index in the array
	 * @param nestedIndex
	 *            Sub array index.
	 */
	public static void quickSortNested2D(Object inputArray[], int subArrayStartIndex, int subArrayEndIndex, int nestedIndex)
	{
		// Every element in the range must be an Object[] longer than nestedIndex, with a non-null
		// value at that index. Whole rows move; only the nested value is compared.
		int i = subArrayStartIndex;
		int j = subArrayEndIndex;
		if (subArrayEndIndex > subArrayStartIndex)
		{
			String p = ((Object[]) inputArray[(subArrayStartIndex + subArrayEndIndex) / 2])[nestedIndex].toString();
			while (i <= j)
			{
				while (i < subArrayEndIndex && ((Object[]) inputArray[i])[nestedIndex].toString().compareTo(p) < 0)
				{
					i++;
				}
				;
				while (j > subArrayStartIndex && ((Object[]) inputArray[j])[nestedIndex].toString().compareTo(p) > 0)
				{
					j--;
				}
				;
				if (i <= j)
				{
					swap(inputArray, i, j);
					i++;
					j--;
				}
			}
			;

			if (subArrayStartIndex < j)
				quickSortNested2D(inputArray, subArrayStartIndex, j, nestedIndex);
			if (i < subArrayEndIndex)
				quickSortNested2D(inputArray, i, subArrayEndIndex, nestedIndex);
		}
	}

	/**
	 * Sorts the nested ArrayList.
	 * 
	 * @param inputArray
	 *            Array to sort. The array elements' values are presumed to be
	 *            ArrayList.
	 * @param nestedIndex
	 *            Sub array index.
	 */
	public static void quickSortNestedArrayList(ArrayList inputArray, int nestedIndex)
	{
		quickSortNestedArrayList(inputArray, 0, inputArray.size() - 1, nestedIndex);
	}

	/**
	 * Sorts the nested ArrayList. Null nested values are compared as empty
	 * strings.
	 * 
	 * @param inputArray
	 *            Array to sort. The array elements' values are presumed to be
	 *            ArrayList.
	 * @param subArrayStartIndex
	 *            Start index in the array
	 * @param subArrayEndIndex
	 *            End index in the array
	 * @param nestedIndex
	 *            Sub array index.
	 */
	public static void quickSortNestedArrayList(ArrayList inputArray, int subArrayStartIndex, int subArrayEndIndex, int nestedIndex)
	{
		int i = subArrayStartIndex;
		int j = subArrayEndIndex;
		if (subArrayEndIndex > subArrayStartIndex)
		{
			// A null nested value is compared as "", so it sorts before any non-empty string.
			ArrayList nestedList = (ArrayList) inputArray.get((subArrayStartIndex + subArrayEndIndex) / 2);
			Object obj = nestedList.get(nestedIndex);

			String p;
			if (obj == null)
				p = "";
			else
				p = obj.toString();
			while (i <= j)
			{
				// The compared value is cached in obj, so it must be fetched again after every
				// change of i or j. Otherwise a scan would compare a stale element.
				nestedList = (ArrayList) inputArray.get(i);
				obj = nestedList.get(nestedIndex);
				if (obj == null)
					obj = "";
				while (i < subArrayEndIndex && obj.toString().compareTo(p) < 0)
				{
					i++;
					nestedList = (ArrayList) inputArray.get(i);
					obj = nestedList.get(nestedIndex);
					if (obj == null)
						obj = "";
				}
				;

				nestedList = (ArrayList) inputArray.get(j);
				obj = nestedList.get(nestedIndex);
				if (obj == null)
					obj = "";
				while (j > subArrayStartIndex && obj.toString().compareTo(p) > 0)
				{
					j--;
					nestedList = (ArrayList) inputArray.get(j);
					obj = nestedList.get(nestedIndex);
					if (obj == null)
						obj = "";
				}
				;

				if (i <= j)
				{
					swap(inputArray, i, j);
					i++;
					j--;
				}
			}
			;

			if (subArrayStartIndex < j)
				quickSortNestedArrayList(inputArray, subArrayStartIndex, j, nestedIndex);
			if (i < subArrayEndIndex)
				quickSortNestedArrayList(inputArray, i, subArrayEndIndex, nestedIndex);
		}

	}

}
