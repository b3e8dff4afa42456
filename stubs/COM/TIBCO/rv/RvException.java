/*
 * Stand-in for TIBCO Rendezvous 5 (COM.TIBCO.rv), which can't be had. See RvSession.
 */
package COM.TIBCO.rv;

public class RvException extends Exception
{
	public RvException(String message)
	{
		super(message);
	}
}
