/*
 * Stand-in for Daiwa's Murex OLK session (com.daiwausa.murex.olk), which can't be had. The OLK
 * server here is inside the process: a trade confirmation sent by one session becomes an event,
 * with a new event ID, for every other session of the OLKWAIT client in the process, which takes
 * the events in order with getNextEvent. An event taken inside a transaction is given back with
 * rollbackEvent (it comes again next) or settled with commitEvent. Only the members the project
 * calls.
 */
package com.daiwausa.murex.olk;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class OLKSession
{
	/** The client ID of a session that waits for OLK events. */
	public static final int OLK_UID_OLKWAIT = 0;

	private static final ArrayList<OLKSession> sessions = new ArrayList<OLKSession>();
	private static int lastEventID = 0;

	private final int clientID;
	private final LinkedBlockingDeque<OLKRecord> events = new LinkedBlockingDeque<OLKRecord>();
	/** The event last taken, until it is committed or rolled back. */
	private OLKRecord pending;

	public OLKSession(String host, int port, int clientID)
	{
		this.clientID = clientID;
		synchronized (sessions) {
			sessions.add(this);
		}
	}

	public int getClientID()
	{
		return clientID;
	}

	public boolean isValid()
	{
		return true;
	}

	/**
	 * Sends the record as a trade confirmation.
	 */
	public void sendTradeConfirmation(OLKRecord record)
	{
		if (record == null || record.getTag() == null) {
			throw new IllegalArgumentException("A trade confirmation needs a record with a tag.");
		}
		synchronized (sessions) {
			int eventID = ++lastEventID;
			for (OLKSession session : sessions) {
				if (session != this && session.clientID == OLK_UID_OLKWAIT) {
					OLKRecord event = new OLKRecord();
					event.copy(record, eventID);
					session.events.add(event);
				}
			}
		}
	}

	/**
	 * Fills record with the next event, waiting up to timeout seconds (forever when negative).
	 * Returns false when none came.
	 */
	public boolean getNextEvent(OLKRecord record, int timeout)
	{
		OLKRecord event;
		try {
			event = timeout < 0 ? events.take() : events.poll(timeout, TimeUnit.SECONDS);
		} catch (InterruptedException ex) {
			return false;
		}
		if (event == null) {
			return false;
		}
		synchronized (this) {
			pending = event;
		}
		record.copy(event, event.getEventID());
		return true;
	}

	public synchronized void commitEvent(int eventID)
	{
		if (pending != null && pending.getEventID() == eventID) {
			pending = null;
		}
	}

	public synchronized void rollbackEvent(int eventID)
	{
		if (pending != null && pending.getEventID() == eventID) {
			events.addFirst(pending);
			pending = null;
		}
	}
}
