/*
 * Stand-in for SmartSockets' TipcSrv (com.smartsockets), the connection to an RTserver, which
 * can't be had. The RTserver here is inside the process: a message sent to a subject this
 * connection subscribes comes back to it, and mainLoop hands it to the process callbacks of that
 * subject (and to those registered for every subject). Only the members the project calls.
 */
package com.smartsockets;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TipcSrv
{
	private final ArrayList<TipcCb> callbacks = new ArrayList<TipcCb>();
	private final HashSet<String> subjects = new HashSet<String>();
	private final ArrayList<TipcMsg> outgoing = new ArrayList<TipcMsg>();
	private final LinkedBlockingQueue<TipcMsg> incoming = new LinkedBlockingQueue<TipcMsg>();
	private String serverName;

	TipcSrv()
	{
	}

	/**
	 * Connects to the server named by the option ss.server_names. Returns false without one.
	 */
	public synchronized boolean create() throws TipcException
	{
		serverName = Tut.getOption("ss.server_names");
		return serverName != null;
	}

	public synchronized boolean isRunning() throws TipcException
	{
		return serverName != null;
	}

	public synchronized void destroy() throws TipcException
	{
		serverName = null;
		subjects.clear();
	}

	public synchronized TipcCb addProcessCb(TipcProcessCb callback, String subject, Object arg)
	{
		TipcCb cb = new TipcCb(callback, subject, arg);
		callbacks.add(cb);
		return cb;
	}

	public synchronized void removeProcessCb(TipcCb cb) throws TipcException
	{
		callbacks.remove(cb);
	}

	public synchronized void setSubjectSubscribe(String subject, boolean subscribe) throws TipcException
	{
		if (subscribe) {
			subjects.add(subject);
		} else {
			subjects.remove(subject);
		}
	}

	/**
	 * Buffers the message until flush().
	 */
	public synchronized void send(TipcMsg msg) throws TipcException
	{
		if (serverName == null) {
			throw new TipcException("Not connected to an RTserver.");
		}
		if (msg.getDest() == null) {
			throw new TipcException("The message has no destination.");
		}
		outgoing.add(msg);
	}

	/**
	 * Hands the buffered messages to the server, which returns those on subscribed subjects.
	 */
	public synchronized void flush() throws TipcException
	{
		for (TipcMsg msg : outgoing) {
			if (subjects.contains(msg.getDest())) {
				incoming.add(msg);
			}
		}
		outgoing.clear();
	}

	/**
	 * Waits up to timeout seconds (forever when negative) for the next incoming message and calls
	 * the process callbacks of its subject.
	 */
	public void mainLoop(double timeout) throws TipcException
	{
		TipcMsg msg;
		try {
			msg = timeout < 0 ? incoming.take() : incoming.poll((long) (timeout * 1000), TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			throw new TipcException("Interrupted: " + ex.getMessage());
		}
		if (msg == null) {
			return;
		}
		TipcCb[] cbs;
		synchronized (this) {
			cbs = callbacks.toArray(new TipcCb[0]);
		}
		for (TipcCb cb : cbs) {
			if (cb.subject == null || cb.subject.equals(msg.getDest())) {
				cb.callback.process(msg, cb.arg);
			}
		}
	}
}
