/*
 * Stand-in for TIBCO Rendezvous 5's RvSession (COM.TIBCO.rv), which can't be had. Rendezvous 5
 * here is one bus inside the process: what a session sends reaches, by subject, the listeners of
 * every session in the same process, on the sending thread. Only the members the project calls.
 */
package COM.TIBCO.rv;

import java.util.ArrayList;

public class RvSession
{
	private static final ArrayList<RvListener> listeners = new ArrayList<RvListener>();
	private static int inboxCount = 0;
	private volatile boolean valid = true;

	/** The service, network and daemon name no outside daemon: the bus is in the process. */
	public RvSession(String service, String network, String daemon) throws RvException
	{
	}

	public RvSession(String host, int port) throws RvException
	{
	}

	public RvSession(String host) throws RvException
	{
	}

	static synchronized String newInbox()
	{
		return "_INBOX." + (++inboxCount);
	}

	static void remove(RvListener listener)
	{
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public boolean isValid()
	{
		return valid;
	}

	/**
	 * Ends the session: its listeners are removed and it can't send any more.
	 */
	public void term() throws RvException
	{
		valid = false;
		synchronized (listeners) {
			for (RvListener listener : listeners.toArray(new RvListener[0])) {
				if (listener.session == this) {
					listeners.remove(listener);
				}
			}
		}
	}

	public RvSender newSender(String subject) throws RvException
	{
		checkValid();
		return new RvSender(this, subject, null);
	}

	public RvListener newListener(String subject, RvDataCallback callback) throws RvException
	{
		checkValid();
		if (subject == null || callback == null) {
			throw new RvException("A listener needs a subject and a callback.");
		}
		RvListener listener = new RvListener(this, subject, callback);
		synchronized (listeners) {
			listeners.add(listener);
		}
		return listener;
	}

	private void checkValid() throws RvException
	{
		if (!valid) {
			throw new RvException("The session is terminated.");
		}
	}

	void deliver(String subject, Object data, String replySubject) throws RvException
	{
		checkValid();
		RvListener[] targets;
		synchronized (listeners) {
			targets = listeners.toArray(new RvListener[0]);
		}
		for (RvListener listener : targets) {
			if (listener.subject.equals(subject)) {
				RvSender sender = replySubject == null ? null : new RvSender(listener.session, replySubject, replySubject);
				listener.callback.onData(subject, sender, data, listener);
			}
		}
	}
}
