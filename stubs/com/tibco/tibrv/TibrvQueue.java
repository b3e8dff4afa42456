/*
 * Stand-in for TIBCO Rendezvous' TibrvQueue (com.tibco.tibrv): see Tibrv. Messages for a
 * listener wait here until a thread dispatches them to the listener's callback.
 */
package com.tibco.tibrv;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TibrvQueue
{
	private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

	void put(TibrvListener listener, TibrvMsg msg)
	{
		events.add(new Object[] { listener, msg });
	}

	/**
	 * Waits for the next message and hands it to its listener's callback.
	 */
	public void dispatch() throws TibrvException, InterruptedException
	{
		deliver(events.take());
	}

	/**
	 * Like dispatch(), waiting at most the given seconds (forever when 0 or less). Returns false
	 * when nothing came in time.
	 */
	boolean dispatch(double seconds) throws InterruptedException
	{
		Object[] event = seconds <= 0 ? events.take() : events.poll((long) (seconds * 1000), TimeUnit.MILLISECONDS);
		if (event == null) {
			return false;
		}
		deliver(event);
		return true;
	}

	private static void deliver(Object[] event)
	{
		TibrvListener listener = (TibrvListener) event[0];
		// A listener destroyed after the message was queued gets nothing.
		if (listener.isValid()) {
			listener.callback.onMsg(listener, (TibrvMsg) event[1]);
		}
	}
}
