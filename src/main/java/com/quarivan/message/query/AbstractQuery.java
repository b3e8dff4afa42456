package com.quarivan.message.query;

import com.quarivan.javax.ejb.EJBHome;
import com.quarivan.javax.ejb.IHomeHelper;
import com.quarivan.javax.ejb.RemoveException;
import com.quarivan.message.IExceptionListener;
import com.quarivan.message.IRule;
import com.quarivan.message.MRL;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;
import com.quarivan.services.message.AdapterQueryResult;
import com.quarivan.services.message.MessageManager;

import java.util.HashMap;
import java.util.HashSet;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.swing.SwingUtilities;

/**
 * AbstractQuery is the base query class for all query classes that implement IQuery. Subclasses
 * must implement replyReceived(MRL mrl, Object replyMessage), which is called for each reply
 * received. reset() may be overridden to reset internal query states.
 * 
 * @see <CODE>com.quarivan.message.IExceptionListener</CODE>
 */
public abstract class AbstractQuery implements IQuery, IHomeHelper

{
	/**
	 * Any invocation type other than IT_DIRECT is treated as IT_SWING_INVOKE_LATER, which is also
	 * the default.
	 */
	public final static short IT_SWING_INVOKE_LATER = 0;

	public final static short IT_DIRECT = 1;

	protected boolean more = false;

	protected boolean valid = false;

	/**
	 * Each listener set holds the members. The matching array is rebuilt from it on every add or
	 * remove, so a listener is registered at most once and notification walks a snapshot.
	 */
	protected HashSet listenerSet = new HashSet(5, 0.75f);

	protected HashSet exceptionListenerSet = new HashSet(5, 0.75f);

	protected IQueryListener[] queryListeners = new IQueryListener[0];

	protected IExceptionListener[] exceptionListeners = new IExceptionListener[0];

	protected EJBHome ejbHome;

	protected MessageManager messageManager;

	private IReplyMessageListener replyListener = new QueryReplyNotifier();

	private boolean keepReplyTransportOpen = false;

	private short invokationType = IT_SWING_INVOKE_LATER;

	protected AdapterQueryResult queryResult = null;

	/**
	 * Rules waiting for an MRL, keyed "executionID:contextName". A later rule for the same key
	 * replaces the earlier one.
	 */
	private HashMap pendingRuleMap = new HashMap(5, 0.8f);

	private String inboxTopic = null;

	/**
	 * A failed lookup is only printed, so the query is still built but messageManager stays null.
	 */
	protected AbstractQuery()
	{
		try
		{
			InitialContext ic = NamingService.getInitialContext();
			messageManager = (MessageManager) ic
					.lookup(IServiceNames.SVC_MESSAGE_MANAGER);
		}
		catch (NamingException ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Sets the inbox topic which to listen to the reply message.
	 * 
	 * @param inboxTopic
	 *            Inbox topic name
	 * @see com.quarivan.message.query.XQuery#createInboxTopic()
	 * @see com.quarivan.message.query.XQuery#removeInboxTopic(String)
	 */
	public void setInboxTopic(String inboxTopic)
	{
		this.inboxTopic = inboxTopic;
	}

	/**
	 * Returns the inbox topic name used when receiving reply messages.
	 */
	public String getInboxTopic()
	{
		return inboxTopic;
	}

	/**
	 * Any failure, checked or not, is rethrown as QueryException. Replies are not returned here;
	 * they arrive through replyListener.
	 */
	protected void execute(String executionID, MRL mrl, Object message,
			String outboxTopic) throws QueryException
	{
		try
		{
			messageManager.execute(executionID, mrl, message, replyListener,
					outboxTopic);
		}
		catch (Exception ex)
		{
			throw new QueryException(ex);
		}
	}

	/**
	 * Clears the more flag on the held result and on the query. Does nothing before the first
	 * result is held.
	 */
	protected void resetQuery()
	{
		if (queryResult != null)
		{
			queryResult.setMore(false);
			setMore(false);
		}
	}

	/**
	 * Returns the underlying query result object.
	 * @param executionID Execution ID
	 * @param mrl Mapping Resource Locator
	 * @param message Request message
	 * @param timeoutInMilliSec timeout in milliseconds
	 * @return the underlying query result object
	 * @throws QueryException
	 */
	protected Object receive(String executionID, MRL mrl, Object message,
			long timeoutInMilliSec) throws QueryException
	{
		try
		{
			Object result = null;
			// While the query reports more, the held result is advanced; otherwise a new one is
			// requested from MessageManager. messageManager.receive must return an
			// AdapterQueryResult or null, or the cast fails and is rethrown as QueryException.
			if (queryResult != null && hasMore())
			{
				queryResult.nextResult();
			}
			else
			{
				result = messageManager.receive(executionID, mrl, message,
						timeoutInMilliSec, inboxTopic);
				queryResult = (AdapterQueryResult)result;
			}

			// A null result also drops the held one, so the next call receives afresh. The more
			// flag is left unchanged.
			if (queryResult == null)
			{
				return null;
			}

			setMore(queryResult.hasMore());
			return queryResult.getResult();
		}
		catch (Exception ex)
		{
			throw new QueryException(ex);
		}
	}

	/**
	 * Removes the query body from the memory. Subclasses should overwrite this
	 * method as necessary.
	 */
	protected void remove(MRL mrl)
	{
	}

	/**
	 * Returns true if the query has more results.
	 */
	@Override
	public boolean hasMore()
	{
		return more;
	}

	/**
	 * Sets this query's 'more results' status.
	 * 
	 * @param m
	 *            true to indicate there are more results, false otherwise
	 */
	public void setMore(boolean m)
	{
		more = m;
	}

	/**
	 * Returns true if this query has received a reply.
	 */
	@Override
	public boolean isValid()
	{
		return this.valid;
	}

	/**
	 * Adds the specified listener to the query. Register the listener to be
	 * notified with the results.
	 * 
	 * @see <CODE>removeQueryListener</CODE>
	 */
	@Override
	public void addQueryListener(IQueryListener listener)
	{
		listenerSet.add(listener);
		queryListeners = (IQueryListener[]) listenerSet
				.toArray(new IQueryListener[0]);
	}

	/**
	 * Removes the specified listener from the query.
	 * 
	 * @see <CODE>addQueryListener</CODE>
	 */
	@Override
	public void removeQueryListener(IQueryListener listener)
	{
		listenerSet.remove(listener);
		queryListeners = (IQueryListener[]) listenerSet
				.toArray(new IQueryListener[0]);
	}

	/**
	 * Adds the exception listener.
	 * 
	 * @param exceptionListener
	 *            Exception listener
	 * @see com.quarivan.message.IExceptionListener
	 */
	public void addExceptionListener(IExceptionListener exceptionListener)
	{
		exceptionListenerSet.add(exceptionListener);
		exceptionListeners = (IExceptionListener[]) exceptionListenerSet
				.toArray(new IExceptionListener[0]);
	}

	/**
	 * Removes the specified exception listener.
	 * 
	 * @param listener
	 *            Exception listener to remove
	 */
	public void removeExceptionListener(IExceptionListener listener)
	{
		exceptionListenerSet.remove(listener);
		exceptionListeners = (IExceptionListener[]) exceptionListenerSet
				.toArray(new IExceptionListener[0]);
	}

	/**
	 * Sets whether the query keeps the reply topic open.
	 * 
	 * @param open
	 *            true to keep the reply topic open
	 */
	public void setKeepReplyTransportOpen(boolean open)
	{
		keepReplyTransportOpen = open;
	}

	/**
	 * Returns true if the query is keeping the reply topic open.
	 */
	public boolean isKeepReplyTransportOpen()
	{
		return keepReplyTransportOpen;
	}

	private void notifyDirect()
	{
		// Local copy of the array. Add and remove replace the array rather than change it, so
		// listeners added or removed during this loop don't alter this pass.
		IQueryListener[] listners = queryListeners;
		for (int i = 0; i < listners.length; i++)
		{
			listners[i].resultsReceived(new QueryEvent(this, this));
		}
	}

	private void notifyListeners()
	{
		switch (invokationType)
		{
			case IT_DIRECT:
				notifyDirect();
				break;
			default:
				// Listeners then run later on the Swing event dispatch thread, not on the thread
				// that delivered the reply.
				SwingUtilities.invokeLater(new ResultsReceivedNotifier());
				break;
		}
	}

	/**
	 * Sets the listener invocation type.
	 * 
	 * <PRE>
	 *    AbstractQuery.IT_SWING_INVOKE_LATER - Uses SwingUtilities.invokeLater()
	 *    AbstractQuery.IT_DIRECT - Directly calls the listeners
	 * </PRE>
	 */
	public void setInvokationType(short type)
	{
		this.invokationType = type;
	}

	/**
	 * Called for each reply received. Subclasses implement it for their
	 * reply handling.
	 * 
	 * @param mrl
	 *            MRL of the request message
	 * @param replyMessage
	 *            Reply message
	 */
	protected abstract void replyReceived(MRL mrl, Object replyMessage);

	/**
	 * Resets the internal query states. Does nothing by default.
	 */
	public void reset()
	{
	}

	/**
	 * Sets the rule as the pre-rule of this query's MRL for the execution and context. Without an
	 * MRL it waits: executionID "DefaultQuery.42" and context "orders" give the key
	 * "DefaultQuery.42:orders".
	 */
	public void addRule(String executionID, String contextName, IRule rule)
	{
		MRL mrl = messageManager.getMRL(this, executionID, contextName);

		if (mrl == null)
		{
			// no MRL yet; keep the rule pending under "executionID:contextName"
			pendingRuleMap.put(executionID + ":" + contextName, rule);
			return;
		}

		mrl.setPreRule(rule);
	}

	@Override
	public EJBHome getEJBHome()
	{
		return this.ejbHome;
	}

	@Override
	public void setEJBHome(EJBHome home)
	{
		this.ejbHome = home;
	}

	@Override
	public void remove() throws RemoveException
	{
		// Only query listeners are dropped; exception listeners and pending rules stay.
		listenerSet.clear();
		queryListeners = new IQueryListener[0];
	}

	private class QueryReplyNotifier implements IReplyMessageListener
	{
		@Override
		public void replyReceived(MRL mrl, Object replyMessage)
		{
			// Order matters: valid is set and the subclass stores the reply before listeners are
			// told, so a listener sees isValid() true and the new reply. The reply must be an
			// AdapterQueryResult, and subclasses get only its unwrapped result.
			AbstractQuery.this.valid = true;
			AdapterQueryResult result = (AdapterQueryResult) replyMessage;
			AbstractQuery.this.replyReceived(mrl, result.getResult());
			notifyListeners();
		}
	}

	private class ResultsReceivedNotifier implements Runnable
	{
		@Override
		public void run()
		{
			notifyDirect();
		}
	}

}
