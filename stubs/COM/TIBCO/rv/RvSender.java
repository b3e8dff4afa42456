/*
 * Stand-in for TIBCO Rendezvous 5's RvSender (COM.TIBCO.rv): sends to one subject. The sender a
 * callback gets with a request is bound to the request's reply subject. See RvSession.
 */
package COM.TIBCO.rv;

public class RvSender
{
	private final RvSession session;
	private final String subject;
	private final String replySubject;

	RvSender(RvSession session, String subject, String replySubject)
	{
		this.session = session;
		this.subject = subject;
		this.replySubject = replySubject;
	}

	public String replySubject()
	{
		return replySubject;
	}

	public void send(Object data) throws RvException
	{
		session.deliver(subject, data, null);
	}

	/**
	 * Sends data with a new inbox as its reply subject; the first message sent to that inbox goes
	 * to callback and the inbox is then removed.
	 */
	public void sendRequest(Object data, final RvDataCallback callback) throws RvException
	{
		final RvListener[] inbox = new RvListener[1];
		inbox[0] = session.newListener(RvSession.newInbox(), new RvDataCallback() {
			public void onData(String subject, RvSender sender, Object reply, RvListener receiver)
			{
				inbox[0].remove();
				callback.onData(subject, sender, reply, receiver);
			}
		});
		session.deliver(subject, data, inbox[0].subject);
	}
}
