/*
 * Stand-in for TIBCO Rendezvous' TibrvListener (com.tibco.tibrv): see Tibrv. Receives the
 * messages sent on one subject until it is destroyed.
 */
package com.tibco.tibrv;

public class TibrvListener
{
	final TibrvQueue queue;
	final TibrvMsgCallback callback;
	final String subject;
	private volatile boolean valid = true;

	public TibrvListener(TibrvQueue queue, TibrvMsgCallback callback, TibrvTransport transport,
			String subject, Object closure) throws TibrvException
	{
		if (queue == null || callback == null || transport == null || subject == null) {
			throw new TibrvException("Listener needs a queue, a callback, a transport and a subject.");
		}
		this.queue = queue;
		this.callback = callback;
		this.subject = subject;
		TibrvTransport.addListener(this);
	}

	public boolean isValid()
	{
		return valid;
	}

	public void destroy()
	{
		valid = false;
		TibrvTransport.removeListener(this);
	}
}
