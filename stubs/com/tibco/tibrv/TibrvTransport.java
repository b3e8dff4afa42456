/*
 * Stand-in for TIBCO Rendezvous' TibrvTransport (com.tibco.tibrv): see Tibrv. Sends a message to
 * every listener of its send subject in the process; a request waits for the first message sent
 * to its reply inbox.
 */
package com.tibco.tibrv;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class TibrvTransport
{
	private static final HashMap<String, ArrayList<TibrvListener>> listeners = new HashMap<String, ArrayList<TibrvListener>>();
	private static int inboxCount = 0;
	private volatile boolean valid = true;

	TibrvTransport() throws TibrvException
	{
		Tibrv.checkOpen();
	}

	static void addListener(TibrvListener listener)
	{
		synchronized (listeners) {
			ArrayList<TibrvListener> list = listeners.get(listener.subject);
			if (list == null) {
				list = new ArrayList<TibrvListener>();
				listeners.put(listener.subject, list);
			}
			list.add(listener);
		}
	}

	static void removeListener(TibrvListener listener)
	{
		synchronized (listeners) {
			ArrayList<TibrvListener> list = listeners.get(listener.subject);
			if (list != null && list.remove(listener) && list.isEmpty()) {
				listeners.remove(listener.subject);
			}
		}
	}

	public void send(TibrvMsg msg) throws TibrvException
	{
		if (!valid) {
			throw new TibrvException("The transport is destroyed.");
		}
		if (msg.getSendSubject() == null) {
			throw new TibrvException("The message has no send subject.");
		}
		TibrvListener[] targets;
		synchronized (listeners) {
			ArrayList<TibrvListener> list = listeners.get(msg.getSendSubject());
			targets = list == null ? new TibrvListener[0] : list.toArray(new TibrvListener[0]);
		}
		for (TibrvListener listener : targets) {
			listener.queue.put(listener, msg);
		}
	}

	/**
	 * Sends msg with a new inbox as its reply subject and returns the first reply, or null when
	 * none comes within timeout seconds (0 or less waits until one comes).
	 */
	public TibrvMsg sendRequest(TibrvMsg msg, double timeout) throws TibrvException
	{
		final TibrvMsg[] reply = new TibrvMsg[1];
		TibrvQueue replyQueue = new TibrvQueue();
		TibrvListener inbox = new TibrvListener(replyQueue, new TibrvMsgCallback() {
			public void onMsg(TibrvListener listener, TibrvMsg msg)
			{
				reply[0] = msg;
			}
		}, this, createInbox(), null);
		try {
			msg.setReplySubject(inbox.subject);
			send(msg);
			replyQueue.dispatch(timeout);
		} catch (InterruptedException ex) {
			TibrvException tex = new TibrvException("Interrupted while waiting for the reply.");
			tex.internal = ex;
			throw tex;
		} finally {
			inbox.destroy();
		}
		return reply[0];
	}

	public String createInbox() throws TibrvException
	{
		synchronized (listeners) {
			return "_INBOX." + (++inboxCount);
		}
	}

	public boolean isValid()
	{
		return valid;
	}

	public void destroy()
	{
		valid = false;
	}
}
