package com.quarivan.message.query;

import com.quarivan.message.MRL;
import com.quarivan.message.MalformedMRLException;

import javax.transaction.NotSupportedException;
import javax.transaction.UserTransaction;

/**
 * DefaultQuery is a default query class that provides a default query mechanism.
 * It builds the MRL from the context name and attributes and passes the request
 * to MessageManager, which executes it and delivers the replies.
 * <p>
 * DefaultQuery is not a thread safe. It should be instantiated per thread.
 * 
 * @see <CODE>javax.transaction.UserTransaction</CODE>,<BR>
 *      <CODE>com.quarivan.services.message.MessageManager</CODE>,<BR>
 *      <CODE>com.quarivan.message.query.IReplyMessageListener</CODE>,<BR>
 *      <CODE>com.quarivan.message.query.IQueryListener</CODE>
 */
public class DefaultQuery extends AbstractQuery
{
	private final static String OPERATION = "execute";
	private String contextName;
	private String attrList = null;
	/**
	 * Used only while attrList is null. Any non-null attrList, even "", wins over this array.
	 */
	private MRL.Attribute[] attributes = new MRL.Attribute[0];
	private Object message;
	/**
	 * Fixed at construction from the identity hash code, e.g. hash 12345 gives
	 * "DefaultQuery.12345". receive always uses this ID, even after execute(String) with another
	 * one.
	 */
	private String executionID = "DefaultQuery." + hashCode();
	private String replyTopic;
	private Object replyToDataSource;
	private Object replyObject;

	/**
	 * Sets the context name.
	 * 
	 * @param contextName
	 *            Context name
	 */
	public void setContext(String contextName)
	{
		this.contextName = contextName;
		resetQuery();
	}

	/**
	 * Returns the context name if it has been previously set.
	 * 
	 * @see DefaultQuery#setContext(String)
	 */
	public String getContext()
	{
		return contextName;
	}

	/**
	 * Sets the query parameters. Use this method if the message context for the
	 * message operation requires query parameters.
	 * 
	 * @param attrList
	 *            List of query parameters
	 * @see com.quarivan.message.MRL
	 */
	public void setAttributes(String attrList)
	{
		this.attrList = attrList;
		resetQuery();
	}

	/**
	 * Returns the current query parameters if it has been set by
	 * setAttributes(String).
	 * 
	 * @return Returns the current query parameters if it has been set by
	 *         setAttributes(String). Otherwise, returns null.
	 * @see DefaultQuery#setAttributes(String)
	 */
	public String getAttributes()
	{
		return this.attrList;
	}

	/**
	 * Sets the query parameters. Use this method if the message context for the
	 * message operation requires query parameters.
	 * 
	 * @param attributes
	 *            Query parameter names
	 * @param values
	 *            Query parameter values
	 */
	public void setAttributes(String[] attributes, String[] values)
	{
		// Either array null leaves attrList "", not null, so the attribute array is still ignored.
		if (attributes == null || values == null)
		{
			attrList = "";
			resetQuery();
			return;
		}

		// Arrays of unequal length are ignored: nothing changes and resetQuery is not called.
		if (attributes.length != values.length)
		{
			return;
		}

		resetQuery();
		attrList = "";
		// Names and values are joined as is, without encoding. For example, {"a","b"} with
		// {"1","2"} gives "a=1&b=2", and empty arrays give "".
		for (int i = 0; i < attributes.length; i++)
		{
			attrList += attributes[i] + "=" + values[i];
			if (i < attributes.length - 1)
			{
				attrList += "&";
			}
		}
	}

	/**
	 * Sets the query parameters. Use this method if the message context for the
	 * message operation requires query parameters. This method is recommended
	 * if query parameters include a value that is encoded or contains a special
	 * character.
	 * 
	 * @param attributes
	 *            Query parameter Attribute array
	 * @see com.quarivan.message.MRL.Attribute
	 */
	public void setAttributes(MRL.Attribute[] attributes)
	{
		resetQuery();
		this.attrList = null;
		this.attributes = attributes;
	}

	/**
	 * Returns the current attribute array.
	 * 
	 * @see DefaultQuery#setAttributes(MRL.Attribute[])
	 */
	public MRL.Attribute[] getAttributeArray()
	{
		return this.attributes;
	}

	/**
	 * Adds an attribute name/value pair.
	 */
	public void addAttribute(String name, String value)
	{
		// Copies into an array one longer on every call. While attrList is non-null the added
		// attribute is not used; setAttributes(MRL.Attribute[]) clears attrList.
		resetQuery();
		MRL.Attribute oldAttributes[] = attributes;
		int len = oldAttributes.length;
		attributes = new MRL.Attribute[len + 1];
		System.arraycopy(oldAttributes, 0, attributes, 0, len);
		attributes[len] = new MRL.Attribute(name, value);
	}

	/**
	 * Sets the query message object to be sent to the server. The message
	 * parameter object type is application specific.
	 * 
	 * @param message
	 *            Query request message
	 */
	public void setMessage(Object message)
	{
		resetQuery();
		this.message = message;
	}

	/**
	 * Returns the default execution ID for this query.
	 * 
	 * @see AbstractQuery#execute(String, MRL, Object, String)
	 */
	public String getDefaultExecutionID()
	{
		return executionID;
	}

	/**
	 * Executes the "browse" operation on the current context.
	 * 
	 * @throws QueryException
	 *             The MRL cannot be created or the execution failed.
	 */
	public void browse() throws QueryException
	{
		try
		{
			MRL mrl = null;

			if (attrList == null)
			{
				mrl = messageManager.createMRL(contextName, "browse", attributes);
			}
			else
			{
				mrl = messageManager.createMRL(contextName, "browse", attrList);
			}

			if (mrl == null)
			{
				throw new QueryException("MRL cannot be created possibly due to incorrect message configurations.");
			}

			// Only a non-empty reply topic is applied. browse ignores replyToDataSource.
			if (replyTopic != null && replyTopic.length() > 0)
			{
				mrl.setTransportTopic(replyTopic);
			}

			execute(executionID, mrl, message, null);
		}
		catch (MalformedMRLException ex)
		{
			throw new QueryException(ex);
		}
	}

	/**
	 * Executes the query.
	 * 
	 * @throws QueryException
	 *             The MRL cannot be created or the execution failed.
	 */
	@Override
	public void execute() throws QueryException
	{
		execute(executionID);
	}

	/**
	 * Executes the query with an execution ID. Replies are delivered to the
	 * query's reply listener.
	 * 
	 * @param executionID
	 *            Execution ID
	 * @throws QueryException
	 *             The MRL cannot be created or the execution failed.
	 */
	public void execute(String executionID) throws QueryException
	{
		try
		{
			MRL mrl = null;
			if (attrList == null)
			{
				mrl = messageManager.createMRL(contextName, OPERATION, attributes);
			}
			else
			{
				mrl = messageManager.createMRL(contextName, OPERATION, attrList);
			}

			if (mrl == null)
			{
				throw new QueryException("MRL cannot be created possibly due to incorrect message configurations.");
			}

			// A non-empty reply topic takes precedence. replyToDataSource is used only without
			// one.
			if (replyTopic != null && replyTopic.length() > 0)
			{
				mrl.setTransportTopic(replyTopic);
			}
			else if (replyToDataSource != null)
			{
				mrl.setReplyTo(replyToDataSource);
			}

			execute(executionID, mrl, message, null);
		}
		catch (MalformedMRLException ex)
		{
			throw new QueryException(ex);
		}
	}

	/**
	 * Synchronously receive reply messages from the query.
	 * 
	 * @see DefaultQuery#execute(String)
	 * @see com.quarivan.message.query.AbstractQuery#hasMore()
	 * @throws QueryException
	 *             The MRL cannot be created or receiving failed.
	 */
	public Object receive() throws QueryException
	{
		// Passes a timeout of 0 through to MessageManager unchanged.
		return receive(0);
	}

	/**
	 * Synchronously receive reply messages with timeout specified.
	 */
	@Override
	public Object receive(long timeoutInMilliSec) throws QueryException
	{
		// Local variable; the field of the same name is set only by replyReceived.
		Object replyObject = null;
		try
		{
			MRL mrl = null;
			if (attrList == null)
			{
				mrl = messageManager.createMRL(contextName, OPERATION, attributes);
			}
			else
			{
				mrl = messageManager.createMRL(contextName, OPERATION, attrList);
			}

			if (mrl == null)
			{
				throw new QueryException("MRL cannot be created possibly due to incorrect message configurations. context = " + contextName);
			}

			// Only the reply topic is applied here; replyToDataSource is not.
			if (replyTopic != null && replyTopic.length() > 0)
			{
				mrl.setTransportTopic(replyTopic);
			}

			replyObject = receive(getDefaultExecutionID(), mrl, message, timeoutInMilliSec);
		}
		catch (MalformedMRLException ex)
		{
			throw new QueryException(ex);
		}
		return replyObject;
	}

	/**
	 * Sets the static reply topic name. Default is null.
	 * 
	 * @param topic
	 *            Reply topic name
	 */
	public void setReplyTopic(String topic)
	{
		replyTopic = topic;
	}

	/**
	 * Returns the current reply topic or null if it has not been set.
	 * 
	 * @return Returns the current reply topic or null if it has not been set.
	 */
	public String getReplyTopic()
	{
		return replyTopic;
	}

	/**
	 * Sets the reply destination.
	 * 
	 * @param dataSource
	 *            Stateless data source or topic
	 * @see MRL#setReplyTo(Object)
	 */
	public void setReplyTo(Object dataSource)
	{
		replyToDataSource = dataSource;
	}

	/**
	 * Returns the reply destination.
	 * 
	 * @see DefaultQuery#setReplyTo(Object)
	 */
	public Object getReplyTo()
	{
		return replyToDataSource;
	}

	/**
	 * Returns the last reply object received asynchronously, or null if none
	 * has been received.
	 */
	public Object getReplyObject()
	{
		return replyObject;
	}

	/**
	 * Returns the UserTransaction object for this query.
	 * 
	 * @return UserTransaction object, or null if the MRL is malformed
	 * @throws NotSupportedException
	 *             The MRL cannot be created or no UserTransaction is available.
	 */
	public UserTransaction getUserTransaction() throws NotSupportedException
	{
		// A malformed MRL returns null after printing. A null MRL or a null transaction throws
		// NotSupportedException.
		UserTransaction userTransaction = null;
		try
		{
			MRL mrl = null;
			if (attrList == null)
			{
				mrl = messageManager.createMRL(contextName, OPERATION, attributes);
			}
			else
			{
				mrl = messageManager.createMRL(contextName, OPERATION, attrList);
			}

			if (mrl == null)
			{
				throw new NotSupportedException("MRL cannot be created possibly due to incorrect message configurations.");
			}

			userTransaction = messageManager.getUserTransaction(getDefaultExecutionID(), mrl);
		}
		catch (MalformedMRLException ex)
		{
			ex.printStackTrace();
			return null;
		}

		if (userTransaction == null)
		{
			throw new NotSupportedException("The UserTransaction object is not available possibly due to improper XML configuration settings or the transaction capability not supported by underlying messaging system.");
		}

		return userTransaction;
	}

	/**
	 * Runs from the reply notifier before listeners are notified, so getReplyObject() inside a
	 * listener returns this reply.
	 */
	@Override
	protected void replyReceived(MRL mrl, Object replyObject)
	{
		this.replyObject = replyObject;
	}

	/**
	 * Adds the specified query listener. Multiple query listeners can be added
	 * to the same query.
	 * 
	 * @param listener
	 *            Query listener
	 * @see IQueryListener
	 */
	@Override
	public void addQueryListener(IQueryListener listener)
	{
		super.addQueryListener(listener);
	}

	/**
	 * Removes the specified query listener.
	 * 
	 * @param listener
	 *            Query listener
	 * @see #addQueryListener(IQueryListener)
	 */
	@Override
	public void removeQueryListener(IQueryListener listener)
	{
		super.removeQueryListener(listener);
	}

	/**
	 * Builds attrList "hello=1&bye=2&world=3". Construction also performs the naming lookup for
	 * MessageManager.
	 */
	public static void main(String args[])
	{
		String attrs[] = {"hello", "bye", "world"};
		String values[] = {"1", "2", "3"};
		DefaultQuery query = new DefaultQuery();
		query.setAttributes(attrs, values);
	}
}
