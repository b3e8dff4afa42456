/*
 * Tests the util classes: Queue order and change events, TaggedQueue handling of a repeated tag,
 * the QuickSort overloads, and a Timer that ticks on its own thread until it is terminated.
 */
package com.quarivan.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class QueueTest
{
	@Test
	public void queueIsFirstInFirstOutAndTellsListeners()
	{
		Queue queue = new Queue();
		final List<Object> events = new ArrayList<Object>();
		queue.addQueueChangedListener(new QueueChangedListener() {
			public void queueChanged(QueueChangedEvent e)
			{
				events.add(e.getSource());
			}
		});
		queue.enqueue("a");
		queue.enqueue("tag", "b");
		assertEquals("a", queue.dequeue());
		assertEquals("b", queue.dequeue());
		// Two enqueues and two dequeues give four events, one per change, each with the queue as
		// its source.
		assertEquals(4, events.size());
		assertSame(queue, events.get(0));
		try {
			queue.dequeue();
			fail("empty");
		} catch (NoSuchElementException expected) {
		}
		// Dequeuing from an empty queue throws NoSuchElementException and fires no event.
		assertEquals(4, events.size());
	}

	@Test
	public void taggedQueueMovesARepeatedTagToTheEnd()
	{
		TaggedQueue queue = new TaggedQueue();
		queue.enqueue("a", "first");
		queue.enqueue("b", "second");
		queue.enqueue("a", "ignored"); // same tag: moved to the end, keeps its object
		queue.enqueue("untagged");
		// Three entries: tag a, tag b and the untagged one.
		assertEquals(3, queue.size());
		assertEquals("second", ((Entry) queue.dequeue()).obj);
		assertEquals("first", ((Entry) queue.dequeue()).obj);
		queue.enqueue("a", "again"); // the tag was freed by dequeue
		// The untagged entry was queued before the tag a entry was added again, so it comes out
		// first.
		assertEquals("untagged", ((Entry) queue.dequeue()).obj);
		assertEquals("again", ((Entry) queue.dequeue()).obj);
		assertTrue(queue.isEmpty());
	}

	@Test
	public void quickSortOrdersKeysAndKeepsPairs()
	{
		int[] ints = { 5, 3, 9, 3, 1 };
		QuickSort.quickSort(ints);
		assertArrayEquals(new int[] { 1, 3, 3, 5, 9 }, ints);
		double[] doubles = { 2.5, -1, 0 };
		QuickSort.quickSort(doubles);
		assertArrayEquals(new double[] { -1, 0, 2.5 }, doubles, 0);
		Object[] texts = { "9", "10", "2" };
		QuickSort.quickSort(texts, 0, 2);
		// Objects compare as text, so "10" < "2" < "9"; the bounds 0 and 2 are inclusive, because
		// all three elements were sorted.
		assertEquals("[10, 2, 9]", Arrays.toString(texts)); // by text
		int[] keys = { 3, 1, 2 };
		Object[] values = { "c", "a", "b" };
		// Keys sort to 1, 2, 3, and each value moves with its key.
		QuickSort.quickSort(keys, values);
		assertEquals("[a, b, c]", Arrays.toString(values));
		int[] shortKeys = { 2, 1 };
		QuickSort.quickSort(shortKeys, values); // lengths differ: left as they are
		assertArrayEquals(new int[] { 2, 1 }, shortKeys);
		Object[] rows = { new Object[] { 1, "y" }, new Object[] { 2, "x" } };
		// Rows are ordered by element 1, and "x" < "y", so the row starting with 2 comes first.
		QuickSort.quickSortNested2D(rows, 1);
		assertEquals(2, ((Object[]) rows[0])[0]);
	}

	@Test(timeout = 5000)
	public void timerFiresUntilTerminated() throws Exception
	{
		Timer timer = new Timer(null, "test timer", 10);
		final int[] ticks = new int[1];
		timer.addTimerListener(new ITimerListener() {
			public void timeoutReceived(TimerEvent e)
			{
				// The listener runs on the timer's thread; it counts and notifies under the lock,
				// and the test thread waits in a loop until three ticks have arrived or the 5000
				// ms timeout fails the test.
				synchronized (ticks) {
					ticks[0]++;
					ticks.notify();
				}
			}
		});
		timer.start();
		synchronized (ticks) {
			while (ticks[0] < 3) {
				ticks.wait();
			}
		}
		// terminate stops the ticks, and join waits for the timer thread to end before the count
		// is checked.
		timer.terminate();
		timer.join();
		assertTrue(ticks[0] >= 3);
	}
}
