/*
 * Stand-in for TIBCO Rendezvous (com.tibco.tibrv), which can't be had. Rendezvous here is one bus
 * inside the process: what a transport sends reaches, by subject, the listeners in the same
 * process. Only the members the project calls.
 */
package com.tibco.tibrv;

/**
 * Opens the bus and holds the default event queue that the dispatch threads drain.
 */
public class Tibrv
{
	private static final TibrvQueue defaultQueue = new TibrvQueue();
	/** Calls to open() not yet matched by close(): Rendezvous counts them. */
	private static int openCount = 0;

	public static synchronized void open(int implementation) throws TibrvException
	{
		openCount++;
	}

	/**
	 * Closes Rendezvous when the last open() is matched.
	 */
	public static synchronized void close() throws TibrvException
	{
		if (openCount > 0) {
			openCount--;
		}
	}

	static synchronized void checkOpen() throws TibrvException
	{
		if (openCount == 0) {
			throw new TibrvException("Tibrv is not open.");
		}
	}

	public static TibrvQueue defaultQueue()
	{
		return defaultQueue;
	}
}
