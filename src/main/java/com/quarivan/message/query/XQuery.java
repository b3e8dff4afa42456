package com.quarivan.message.query;

import com.quarivan.message.MRL;
import com.quarivan.message.MalformedMRLException;
import com.quarivan.net.transport.TransportException;

import javax.transaction.NotSupportedException;
import javax.transaction.UserTransaction;

/**
 * XQuery is a default query class that provides a default query mechanism. The query
 * object provided by this class works through MessageManager, the middle man for query
 * wiring. Besides executing and receiving, it supports inbox topics, execution on an
 * outbox topic and replying to received messages.
 * <p>
 * XQuery is not a thread safe. It should be instantiated per thread.
 * 
 * @see <CODE>javax.transaction.UserTransaction</CODE>, <BR>
 *      <CODE>com.quarivan.services.message.MessageManager</CODE>, <BR>
 *      <CODE>com.quarivan.message.query.IReplyMessageListener</CODE>,
 *      <CODE>com.quarivan.message.query.IQueryListener</CODE>
 */
public class XQuery extends AbstractQuery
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
	 * Fixed at construction from the identity hash code, e.g. "XQuery.12345". receive always uses
	 * it, whatever ID execute(String) was given.
	 */
	private String executionID = "XQuery." + hashCode();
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
	 * @see XQuery#setContext(String)
	 */
	public String getContext()
	{
		return contextName;
	}

	/**
	 * Sets the query parameters. Use this method if the message context for the message operation
	 * requires query parameters.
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
	 * Returns the current query parameters if it has been set by setAttributes(String).
	 * 
	 * @return Returns the current query parameters if it has been set by
	 *         setAttributes(String). Otherwise, returns null.
	 * @see XQuery#setAttributes(String)
	 */
	public String getAttributes()
	{
		return this.attrList;
	}

	/**
	 * Sets the query parameters. Use this method if the message context for the message operation
	 * requires query parameters.
	 * 
	 * @param attributes
	 *            Query parameter names
	 * @param values
	 *            Query parameter values
	 */
	public void setAttributes(String[] attributes, String[] values)
	{
		// Either array null leaves attrList "", so the attribute array is still ignored.
		if (attributes == null || values == null)
		{
			attrList = "";
			resetQuery();
			return;
		}

		// Unequal lengths are ignored without resetting the query.
		if (attributes.length != values.length)
		{
			return;
		}

		resetQuery();
		attrList = "";
		// Joined as is, without encoding: {"a","b"} and {"1","2"} give "a=1&b=2".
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
	 * Sets the query parameters. Use this method if the message context for the message operation
	 * requires query parameters. This method is recommended if query parameters include a value
	 * that is encoded or contains a special character.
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
	 * @see XQuery#setAttributes(MRL.Attribute[])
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
		// Grows the array by one per call. The new attribute is used only while attrList is null.
		resetQuery();
		MRL.Attribute oldAttributes[] = attributes;
		int len = oldAttributes.length;
		attributes = new MRL.Attribute[len + 1];
		System.arraycopy(oldAttributes, 0, attributes, 0, len);
		attributes[len] = new MRL.Attribute(name, value);
	}

	/**
	 * Sets the message object to be sent to the data source. The message parameter object type is
	 * application specific.
	 * 
	 * @param message
	 *            Request message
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
	 * Creates an inbox topic through MessageManager for the "execute" MRL of this query.
	 * 
	 * @return Inbox topic name
	 * @throws QueryException
	 *             Unable to create the inbox topic
	 */
	public String createInboxTopic() throws QueryException
	{
		// The name returned is meant for setInboxTopic, which receive passes to MessageManager.
		// This MRL gets no reply topic or reply destination.
		String inboxTopic = null;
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
			inboxTopic = messageManager.createInboxTopic(mrl);
		}
		catch (TransportException ex)
		{
			throw new QueryException(ex, ex.getErrorCode(), ex.getStringErrorCode());
		}
		catch (MalformedMRLException ex)
		{
			// Malformed MRLs carry error code 0 and the string code "Malformed MRL".
			throw new QueryException(ex, 0, "Malformed MRL");
		}

		return inboxTopic;
	}

	/**
	 * Removes the inbox topic that was previously created through
	 * XQuery.createInboxTopic().
	 * 
	 * @param inboxTopic
	 *            Inbox topic
	 * @throws QueryException
	 *             Unable to remove the inbox topic
	 */
	public void removeInboxTopic(String inboxTopic) throws QueryException
	{
		// Builds the same bare "execute" MRL as createInboxTopic, from the current context and
		// attributes.
		try
		{
			MRL mrl;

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
			messageManager.removeInboxTopic(mrl, inboxTopic);
		}
		catch (TransportException ex)
		{
			throw new QueryException(ex, ex.getErrorCode(), ex.getStringErrorCode());
		}
		catch (MalformedMRLException ex)
		{
			throw new QueryException(ex, 0, "Malformed MRL");
		}

		return;
	}

	/**
	 * Returns MRL for the specified message operation.
	 * 
	 * @return Mapping resource locator
	 * @throws QueryException
	 *             <ul>
	 *             <li>Unable to construct the MRL
	 *             <li>Malformed MRL
	 *             </ul>
	 */
	public MRL getMRL(String operation) throws QueryException
	{
		// Every execute, browse and receive path builds its MRL here. A non-empty reply topic
		// takes precedence, and replyToDataSource is applied only without one.
		MRL mrl = null;
		try
		{
			if (attrList == null)
			{
				mrl = messageManager.createMRL(contextName, operation, attributes);
			}
			else
			{
				mrl = messageManager.createMRL(contextName, operation, attrList);
			}

			if (mrl == null)
			{
				throw new QueryException("MRL cannot be created possibly due to incorrect message configurations.");
			}

			if (replyTopic != null && replyTopic.length() > 0)
			{
				mrl.setTransportTopic(replyTopic);
			}
			else if (replyToDataSource != null)
			{
				mrl.setReplyTo(replyToDataSource);
			}
		}
		catch (MalformedMRLException ex)
		{
			throw new QueryException(ex);
		}

		return mrl;
	}

	/**
	 * Executes the "browse" operation on the current context.
	 * 
	 * @throws QueryException
	 *             The MRL cannot be created or the execution failed.
	 */
	public void browse() throws QueryException
	{
		MRL mrl = getMRL("browse");
		execute(executionID, mrl, message, null);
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
	 * Executes the query with an execution ID. Replies are delivered to the query's reply
	 * listener.
	 * 
	 * @param executionID
	 *            Execution ID
	 * @throws QueryException
	 *             The MRL cannot be created or the execution failed.
	 */
	public void execute(String executionID) throws QueryException
	{
		MRL mrl = getMRL("execute");
		execute(executionID, mrl, message, null);
	}

	/**
	 * Executes the message and publishes to the specified outbox topic.
	 * 
	 * @param outboxTopic
	 *            Outbox topic
	 * @throws QueryException
	 */
	public void executeOnOutbox(String outboxTopic) throws QueryException
	{
		MRL mrl = getMRL("execute");
		// outboxTopic is forwarded to MessageManager; the other execute paths pass null.
		execute(executionID, mrl, message, outboxTopic);
	}

	/**
	 * Synchronously receive reply messages from the query.
	 * 
	 * @see XQuery#execute(String)
	 * @see com.quarivan.message.query.AbstractQuery#hasMore()
	 * @throws QueryException
	 *             The MRL cannot be created or receiving failed.
	 */
	public Object receive() throws QueryException
	{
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
		MRL mrl = getMRL("execute");
		// Uses the default execution ID, so it pairs with execute() rather than with
		// execute(String) given another ID.
		replyObject = receive(getDefaultExecutionID(), mrl, message, timeoutInMilliSec);
		return replyObject;
	}

	/**
	 * Replies to the current query result by sending a data object back. Must be called
	 * after a result has been received with XQuery.receive().
	 * 
	 * @param message
	 *            Reply message
	 * @param outboxTopic
	 *            Outbox topic
	 * @throws QueryException
	 */
	public void reply(Object message, String outboxTopic) throws QueryException
	{
		try
		{
			// Replies to the held result, which is the latest one advanced by receive. Before any
			// receive, or after a null receive, it is null and the call fails with a
			// QueryException.
			queryResult.reply(message, outboxTopic);
		}
		catch (Exception ex)
		{
			throw new QueryException(ex);
		}
	}

	/**
	 * Replies to the current query result by sending a data object back, without an
	 * outbox topic.
	 * 
	 * @param message
	 *            Reply message
	 * @throws QueryException
	 */
	public void reply(Object message) throws QueryException
	{
		// A null outbox topic is passed on to the held result.
		reply(message, null);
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
	 * @param dataSource Stateless data source or topic
	 * @see MRL#setReplyTo(Object)
	 */
	public void setReplyTo(Object dataSource)
	{
		this.replyToDataSource = dataSource;
	}
	
	/**
	 * Returns the reply destination. 
	 * @see XQuery#setReplyTo(Object)
	 */
	public Object getReplyTo()
	{
		return replyToDataSource;
	}

	/**
	 * Returns the last reply object received asynchronously, or null if none has been
	 * received.
	 */
	public Object getReplyObject()
	{
		return replyObject;
	}

	/**
	 * Returns the UserTransaction object for this query.
	 * 
	 * @return UserTransaction object, or null if the MRL cannot be created
	 * @throws NotSupportedException
	 *             No UserTransaction is available.
	 */
	public UserTransaction getUserTransaction() throws NotSupportedException
	{
		UserTransaction userTransaction = null;
		try
		{
			// A QueryException from getMRL is only printed and null is returned. A missing
			// transaction still throws NotSupportedException.
			MRL mrl = getMRL("execute");
			userTransaction = messageManager.getUserTransaction(getDefaultExecutionID(), mrl);
			if (userTransaction == null)
			{
				throw new NotSupportedException("The UserTransaction object is not available possibly due to improper XML configuration settings or the transaction capability not supported by underlying messaging system.");
			}
		}
		catch (QueryException ex)
		{
			ex.printStackTrace();
		}
		return userTransaction;
	}

	@Override
	protected void replyReceived(MRL mrl, Object replyObject)
	{
		// Stored before listeners are notified, so getReplyObject() in a listener sees this reply.
		this.replyObject = replyObject;
	}

	/**
	 * Adds the specified query listener. Multiple query listeners can be added to the same query.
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

	public static void main(String args[])
	{
		String attrs[] = {"hello", "bye", "world"};
		String values[] = {"1", "2", "3"};
		XQuery query = new XQuery();
		// Sets attrList to "hello=1&bye=2&world=3". Constructing the query also looks up
		// MessageManager.
		query.setAttributes(attrs, values);
	}
}
