/*
 * Stand-in for TIBCO Rendezvous 5's RvListener (COM.TIBCO.rv): a callback on one subject until it
 * is removed. See RvSession.
 */
package COM.TIBCO.rv;

public class RvListener
{
	final RvSession session;
	final String subject;
	final RvDataCallback callback;

	RvListener(RvSession session, String subject, RvDataCallback callback)
	{
		this.session = session;
		this.subject = subject;
		this.callback = callback;
	}

	public String subject()
	{
		return subject;
	}

	public void remove()
	{
		RvSession.remove(this);
	}
}
