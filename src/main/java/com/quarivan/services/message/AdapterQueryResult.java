package com.quarivan.services.message;

import com.quarivan.message.MRL;
import com.quarivan.net.transport.TransportException;

/**
 * <code>AdapterQueryResult</code> wraps the query result to be returned by an adapter.
 * It must implement the <code>reply</code> method to perform returning the
 * query result.
 */
abstract public class AdapterQueryResult
{
	/**
	 * MRL.
	 */
	protected MRL mrl;

	/**
	 * Query result.
	 */
	protected Object result = null;

	/**
	 * Query ID.
	 */
	protected Object messageID;

	/**
	 * True if more data associated with the same MRL is available.
	 */
	protected boolean more = false;

	/**
	 * Constructs an AdapterQueryResult with the specified MRL.
	 * 
	 * @param mrl
	 *            MRL
	 */
	public AdapterQueryResult( MRL mrl )
	{
		// Only the MRL is set here. result and more keep their defaults until setters or
		// subclasses change them. messageID has no setter in this class, and reply takes its ID as
		// a parameter.
		this.mrl = mrl;
	}

	/**
	 * Returns the MRL associated with this query result.
	 */
	public MRL getMRL()
	{
		return mrl;
	}

	/**
	 * Fetches the next set of query results if available. Does nothing by
	 * default.
	 */
	public void nextResult() throws TransportException
	{
	}

	/**
	 * Returns true if more data is available, false otherwise.
	 */
	public boolean hasMore()
	{
		// Reports only the flag set by setMore or a subclass. The default nextResult never changes
		// it, so a subclass fetching more data must clear it itself.
		return more;
	}

	/**
	 * Sets if more data is available.
	 * 
	 * @param more
	 *            True if more data is available, false otherwise.
	 */
	public void setMore( boolean more )
	{
		this.more = more;
	}

	/**
	 * Sets the result set.
	 * 
	 * @param result
	 *            Query result
	 */
	public void setResult( Object result )
	{
		// Stored by reference; getResult returns the same object.
		this.result = result;
	}

	/**
	 * Returns the result object.
	 */
	public Object getResult()
	{
		return this.result;
	}

	/**
	 * Returns the query result to the requesting client.
	 * 
	 * @param response
	 *            Query result
	 * @param messageID
	 *            Query ID
	 */
	abstract public void reply( Object response, String messageID ) throws TransportException;

} // AdapterQueryResult
