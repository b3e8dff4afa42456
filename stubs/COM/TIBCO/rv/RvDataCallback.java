/*
 * Stand-in for TIBCO Rendezvous 5's RvDataCallback (COM.TIBCO.rv). See RvSession.
 */
package COM.TIBCO.rv;

public interface RvDataCallback
{
	void onData(String subject, RvSender sender, Object data, RvListener receiver);
}
