package com.quarivan.naflet.session.client;

import com.quarivan.message.XMapMessage;
import com.quarivan.message.query.QueryException;
import com.quarivan.message.query.XQuery;

import java.util.ArrayList;

import javax.transaction.NotSupportedException;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

/**
 * AbstractSessionClient provides the base implementation to all Java client
 * clients to communicate with the SessionNaflet session service. All Java
 * clients must extend this class or its derivatives to communicate with the
 * session service.
 * <p>
 * AbstractSessionClient subclasses communicate with the session using the
 * sendMessage() method. This method takes as input an XMapMessage instance and
 * posts the message to a SessionNaflet instance running in the server.
 * Asynchronous messages are sent with sendAsynchMessage() and asynchronous
 * replies are dispatched to the registered IAsynchListener instances.
 */
public abstract class AbstractSessionClient implements ISessionStatus, ISessionConstants
{
	/**
	 * Created on each successful asynchronous login and removed before a new one is created; null
	 * until then.
	 */
	private String asynchInboxTopic = null;

	/**
	 * Hold only credentials whose login succeeded; resetSession reuses them.
	 */
	private String userName = null;
	private String password = null;

    private String contextAttributeName = null;
    
	// Specifies the transaction timeout in seconds. The following value
	// specifies 365 days.
	private final int RECEIVER_TRANSACTION_TIMEOUT = 31536000;

	/**
	 * Null when the transaction service was unavailable at construction.
	 */
	private UserTransaction utx = null;

	protected XQuery sessionQuery = new XQuery();
	protected XQuery commandQuery = new XQuery();
	/**
	 * Null when REPLY_MESSAGE is not registered; then no reply dispatcher is started.
	 */
	protected XQuery replyQuery = null;
	private XQuery asynchQuery = new XQuery();
	private AsynchReplyDispatcher replyDispatcher = null;
	private AsynchReplyDispatcher asynchDispatcher = null;

	protected String sessionID = null;

	/**
	 * 30,000 ms = 30 s between pings. Being static, it is shared by all clients.
	 */
	private static long SERVER_PING_INTERVAL = 30000;
	/**
	 * 20,000 ms = 20 s wait for each request reply.
	 */
	private long requestTimeoutInterval = 20000;
	private ServerPing serverPing = null;
	private XQuery pingQuery = new XQuery();
	
	/**
	 * The list is changed only by add and remove, which then rebuild the array; firing iterates
	 * the array without copying.
	 */
	private ArrayList sessionListenerList = new ArrayList(5);
	private ISessionListener[] sessionListeners = new ISessionListener[0];
	
	private ArrayList asynchListenerList = new ArrayList(5);
	private IAsynchListener[] asynchListeners = new IAsynchListener[0];
	
	private boolean sessionErrorOccurred = false;
	
	private boolean asynchSessionEnabled = true;

	/**
     * Creates an AbstractSessionClient object with no context attribute.
	 * Derived classes must call this method when AbstractSessionClient 
	 * subclass objects are constructed.
	 */
	public AbstractSessionClient()
	{
		this(null);
	}
	
	/**
     * Creates an AbstractSessionClient object with the specified context attribute.
	 * @param contextAttributeName Context attribute name (queue name).
	 */
	public AbstractSessionClient(String contextAttributeName)
	{
		this.contextAttributeName = contextAttributeName;
		// Also called again from resetSession, which re-applies the contexts and attributes.
		init();
	}
	
	private void init()
	{
		sessionQuery.setContext("SESSION_MESSAGE");
		commandQuery.setContext("COMMAND_MESSAGE");
		asynchQuery.setContext("ASYNCH_REPLY");
		pingQuery.setContext("PING_COMMAND");

		// Test if REPLY_MESSAGE context has been registered in ECE
		replyQuery = new XQuery();
		replyQuery.setContext("REPLY_MESSAGE");
		if (contextAttributeName != null) {
			sessionQuery.setAttributes("queueName=" + contextAttributeName);
			commandQuery.setAttributes("queueName=" + contextAttributeName);
			pingQuery.setAttributes("queueName=" + contextAttributeName);
			replyQuery.setAttributes("queueName=" + contextAttributeName);
		}
		
		try {
			replyQuery.getMRL("execute");
		} catch (QueryException ex) {
			// REPLY_MESSAGE context is not registered in ECE. We must use
			// the default reply topic.
			replyQuery = null;
		}

		// If the transaction service is unavailable, utx keeps its previous value, which is null
		// after construction.
		try {
			utx = sessionQuery.getUserTransaction();
			utx.setTransactionTimeout(RECEIVER_TRANSACTION_TIMEOUT);
		} catch (NotSupportedException ex) {
		} catch (SystemException ex) {
		}
	}

	/**
	 * Invoked when an asynchronous message is received. The derived class may
	 * override this method in order to receive asynchronous messages. This
	 * method simply dispatches asynchronous events to interested
	 * IAsynchListener subclass instances.
	 * @param message Asynchronous message
	 * @see IAsynchListener
	 * @see #addAsynchListener(IAsynchListener)
	 */
	protected void asynchMessageReceived(XMapMessage message)
	{
		fireAsynchEvent(new AsynchEvent(this, message));
	}

	/**
	 * Resets the session by closing it, re-initializing the queries and
	 * opening a new session with the last successfully used credentials.
	 * Typically, this method is invoked when the server ping fails.
	 */
	protected void resetSession() throws SessionException
	{
		// Dispatchers are stopped and the close request is sent before the queries are reset. If
		// no login ever succeeded, the credentials are null. The next good ping reports the
		// recovery with a SessionEvent.
		sessionErrorOccurred = true;
		closeSession();
		init();
		initSession(userName, password);
	}
	
	/**
	 * Sends an open session request using the specified credentials without
	 * waiting for the reply.
	 * 
	 * @param userName User name
	 * @param password Unencrypted password
	 * @return Always null.
	 *@exception SessionException Declared for subclasses; not thrown here.
	 */
	protected XMapMessage initSession2(String userName, String password) throws SessionException
	{
		XMapMessage message;
		boolean isOK = false;
	
		message = new XMapMessage();
		message.addValue("CLIENT_ID", Integer.toHexString(hashCode()));
		message.addValue("USERNAME", userName);
		message.addValue("PASSWORD", password);
		message.addValue("COMMAND", "openSession");
		sessionQuery.setMessage(message);
		
		try {
			// Send failures are only printed.
			sessionQuery.execute();
		} catch (QueryException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Logs in the server using the specified credentials.
	 * 
	 * @param userName User name
	 * @param password Unencrypted password
	 * @return XMapMessage reply message sent by the server upon completion of 
	 * 					the command execution. The reply message is returned in 
	 * 					XMapMessage format and it can be parsed using the 
	 * 					following keys:
	 *
	 * <pre>
	 * 	Key  				Type  	    Example Value
	 * 	-----				------		-------------
	 * 	IS_OK 				bool 	    true 		   // false if request failure
	 *  SESSION_ID 			String		"000002168"
	 * </pre>
	 *
	 * Note, the values shown above are for demo only.
	 *@exception SessionException Thrown if the request times out or fails.
	 */
	protected XMapMessage initSession(String userName, String password) throws SessionException
	{
		XMapMessage message;
		boolean isOK = false;
	
		message = new XMapMessage();
		message.addValue("CLIENT_ID", Integer.toHexString(hashCode()));
		message.addValue("USERNAME", userName);
		message.addValue("PASSWORD", password);
		message.addValue("COMMAND", "openSession");
		sessionQuery.setMessage(message);

		XMapMessage reply = null;
		
		try {
			// Send out request to the SessionNaflet
			reply = (XMapMessage) sessionQuery.receive(requestTimeoutInterval);
			if (reply == null) {
				throw new SessionException(4, "Command execution timed out.");
			} 			
			
			if (asynchSessionEnabled == false) {
				// Synchronous session only
				try {
					isOK = reply.getBoolean("IS_OK");
					if (isOK) {
						sessionID = reply.getString("SESSION_ID");
					}
				} catch (Exception ex) {
					throw new SessionException(ex);
				}
			} else {
				// Asynchronous session
				try {
					isOK = reply.getBoolean("IS_OK");
					if (isOK == false) {
						// A refused login returns the server reply and leaves sessionID and the
						// stored credentials unchanged.
						return reply;
					}
					// The previous inbox topic is removed first, so a relogin does not leave it
					// registered.
					if (asynchInboxTopic != null) {
						commandQuery.removeInboxTopic(asynchInboxTopic);
						asynchInboxTopic = null;
					}	
					asynchInboxTopic = commandQuery.createInboxTopic();
					
					// Reply OK. Set the session ID.
					sessionID = reply.getString("SESSION_ID");
					// The same message object is reused; clearing drops USERNAME, PASSWORD and
					// CLIENT_ID.
					message.clear();
					message.addValue("SESSION_ID", sessionID);
					message.addValue("COMMAND", "setAsynchOutboxTopic");
					message.addValue("OUTBOX_TOPIC", asynchInboxTopic);
					commandQuery.setInboxTopic(asynchInboxTopic);
					commandQuery.setMessage(message);
					reply = (XMapMessage) commandQuery.receive(requestTimeoutInterval);
					// The inbox now belongs to the asynch dispatcher: later command replies get
					// their own reply queues.
					commandQuery.setInboxTopic(null);
					if (reply == null) {
						throw new SessionException(4, "Command execution timed out.");
					}
					isOK = reply.getBoolean("IS_OK");
					if (isOK) {
						// The old dispatchers are stopped before new ones take the queries.
						if (replyDispatcher != null) {
							replyDispatcher.terminate();
							replyDispatcher = null;
						}
						if (asynchDispatcher != null) {
							asynchDispatcher.terminate();
							asynchDispatcher = null;
						}
						if (this.replyQuery != null) {
							replyDispatcher = new AsynchReplyDispatcher(replyQuery, sessionID, null);
							replyDispatcher.setName("Session Reply Dispatcher");
							replyDispatcher.start();
						}
						if (this.asynchQuery != null) {
							asynchDispatcher = new AsynchReplyDispatcher(asynchQuery, sessionID, asynchInboxTopic);
							asynchDispatcher.setName("Asynch Dispatcher");
							asynchDispatcher.start();
					    }
						// The heartbeat starts only here, so a synchronous session has no
						// ServerPing.
						reactivateHeartbeat();
					}
						
				} catch (Exception ex) {
					// Any failure in this step, including the timeout SessionException above, is
					// wrapped in a new SessionException.
					throw new SessionException(ex);
				}
			}

		} catch (QueryException ex) {
			throw new SessionException(ex);
		}

		// Login successful
		if (isOK) {
			this.userName = userName;
			this.password = password;
		}
		
		return reply;
	}

	/**
	 * Sets the request/reply message timeout in milliseconds. Normally, clients
	 * take action based on the reply. In order to do this, the request reply
	 * operation must be performed in synchronous mode, i.e., wait for the reply
	 * upon sending the command. The request/reply timeout is the amount of time
	 * in milliseconds to wait for the reply since it was sent.
	 * 
	 * @see #getRequestTimeoutInterval()
	 */
	public void setRequestTimeoutInterval(long requestTimeoutInterval)
	{
		// Not validated; it is passed directly to receive.
		this.requestTimeoutInterval = requestTimeoutInterval;
	}

	/**
	 * Returns the request/reply message timeout in milliseconds.
	 * 
	 * @see #setRequestTimeoutInterval(long)
	 */
	public long getRequestTimeoutInterval()
	{
		return requestTimeoutInterval;
	}
	
	/**
	 * Closes the current session.
	 */
	public void closeSession() throws SessionException
	{
		// Dispatchers are only flagged and exit after their current blocking receive returns.
		if (replyDispatcher != null) {
			replyDispatcher.terminate();
		}
		if (asynchDispatcher != null) {
			asynchDispatcher.terminate();
		}
		// A closed session is not pinged. A reset closes from the ping itself, which keeps running
		// to retry until a session opens again and reactivateHeartbeat replaces it.
		if (serverPing != null && serverPing != Thread.currentThread()) {
			serverPing.terminate();
		}
		XMapMessage message = new XMapMessage();
		message.addValue("SESSION_ID", sessionID);
		// Sent with execute, so no reply is awaited. sessionID may be null if no session was
		// opened.
		message.addValue("IS_ASYNCH", true);
		message.addValue("COMMAND", "closeSession");
		try {
			sessionQuery.setInboxTopic(null);
			sessionQuery.setMessage(message);
			sessionQuery.execute();
		} catch (Exception ex) {
			throw new SessionException(ex);
		}

	}

	/**
	 * Returns the user transaction obtained from the session query, or null
	 * if the transaction service is not available.
	 */
	public UserTransaction getUserTransaction()
	{
		return utx;
	}

	/**
	 * Posts the specified message to the session service.
	 * <p>
	 * This method waits until a reply is received from the session service or
	 * the request timeout interval expires.
	 * 
	 * @see #setRequestTimeoutInterval(long)
	 */
	public Object sendMessage(XMapMessage message) throws QueryException
	{
		// Returns null without sending, which a caller cannot tell apart from a timeout.
		if (message == null) {
			return null; // error
		}
	
		Object reply = null;
		// The caller's message is modified.
		message.addValue("SESSION_ID", sessionID);
		commandQuery.setMessage(message);
		reply = commandQuery.receive(requestTimeoutInterval);
		return reply;
	}

	/**
	 * Posts the specified asynchronous message to the session service.
	 */
	public void sendAsynchMessage(XMapMessage message) throws QueryException
	{
		if (message == null) {
			return; // error
		}
	
		Object reply = null;
		message.addValue("SESSION_ID", sessionID);
		// OUTBOX_TOPIC is null until an asynchronous login has succeeded.
		message.addValue("IS_ASYNCH", true);
		message.addValue("OUTBOX_TOPIC", asynchInboxTopic);
		commandQuery.setMessage(message);
		commandQuery.execute();
	}	
	
	protected void reactivateHeartbeat()
	{
		// At most one ServerPing is current. The old thread runs until its wait ends.
		if (serverPing != null) {
			serverPing.terminate();
			serverPing = null;
		}
		serverPing = new ServerPing();
		serverPing.start();

	}

	/**
	 * Pings the server periodically and resets the session on a timeout, a query error or a bad
	 * status. A successful reset calls reactivateHeartbeat, which replaces this thread.
	 */
	private class ServerPing extends Thread
	{
		private volatile boolean shouldRun = true;

		public ServerPing()
		{
		}

		/**
		 * Synchronized so wait() holds this thread object's monitor.
		 */
		public synchronized void run()
		{
			int statusCode;
			XMapMessage reply;
			XMapMessage message = new XMapMessage();
			
			while (shouldRun) {
				try {

					// Rebuilt each round so a sessionID changed by a reset is used.
					message = new XMapMessage();
					message.addValue("SESSION_ID", sessionID);
					message.addValue("COMMAND", "pingServer");
					pingQuery.setMessage(message);

					// Waits first, so the first ping goes out 30 s after start. A ping terminated
					// meanwhile ends without pinging.
					wait(SERVER_PING_INTERVAL);
					if (shouldRun == false) {
						break;
					}
					
					reply = (XMapMessage) pingQuery.receive(requestTimeoutInterval);
					if (reply == null) {
						try {
							resetSession();
						} catch (SessionException ex) {
						}
						continue;
					}

					try {
						// Any STATUS other than 2 resets the session. A missing or unreadable
						// STATUS ends the round without a reset.
						statusCode = reply.getInt("STATUS");
						if (statusCode != STATUS_SERVER_ALIVE) {
							// Something is wrong, reset the session
							try {
								resetSession();
							} catch (SessionException ex) {
							}
						} else {
							
							if (sessionErrorOccurred) {
								sessionErrorOccurred = false;
								fireSessionEvent(new SessionEvent(AbstractSessionClient.this, 3));
							}
						}
					} catch (Exception ex) {
					}

				} catch (InterruptedException ex) {
					// An interrupt is only printed; the loop goes on while shouldRun is set.
					ex.printStackTrace();
				} catch (QueryException ex) {
					try {
						resetSession();
					} catch (SessionException ex2) {
					}
				}
			}
		}
		
		public void terminate()
		{
			shouldRun = false;
		}
	}

	protected void fireSessionEvent(SessionEvent e)
	{
		// A local snapshot, so add or remove during dispatch does not change the current round.
		ISessionListener[] listeners = sessionListeners;
		for (int j = 0; j < listeners.length; j++) {
			listeners[j].sessionEventReceived(e);
		}
	}
	
	public void addSessionListener(ISessionListener listener)
	{
		// Duplicates are ignored.
		if (sessionListenerList.contains(listener) == false) {
			sessionListenerList.add(listener);
			sessionListeners = (ISessionListener[]) sessionListenerList.toArray(new ISessionListener[0]);
		}
	}
	
	public void removeSessionListener(ISessionListener listener)
	{
		sessionListenerList.remove(listener);
		sessionListeners = (ISessionListener[]) sessionListenerList.toArray(new ISessionListener[0]);
	}
	
	protected void fireAsynchEvent(AsynchEvent e)
	{
		IAsynchListener[] listeners = asynchListeners;
		for (int j = 0; j < listeners.length; j++) {
			listeners[j].asynchEventReceived(e);
		}
	}
	
	public void addAsynchListener(IAsynchListener listener)
	{
		if (asynchListenerList.contains(listener) == false) {
			asynchListenerList.add(listener);
			asynchListeners = (IAsynchListener[]) asynchListenerList.toArray(new IAsynchListener[0]);
		}
	}
	
	public void removeAsynchListener(IAsynchListener listener)
	{
		asynchListenerList.remove(listener);
		asynchListeners = (IAsynchListener[]) asynchListenerList.toArray(new IAsynchListener[0]);
	}
	
	/**
	 * Enabled or disables asynchronous session. Set to <code>true</code> to enable 2-way 
	 * communication where the server may send messages using ECE the push technology.
	 * Set to <code>false</code> if the server does not need to send asynchronous
	 * messages such as real-time data feed. The default is <code>true</code>.
	 * Note that this flag must be set prior to opening the session.
	 * @param asynchSessionEnabled True to enable asynchronous session. The default
	 *                              is <code>true</code>.
	 */
	public void setAsynchSessionEnabled(boolean asynchSessionEnabled)
	{
		// Read only by initSession, so a change takes effect at the next login.
		this.asynchSessionEnabled = asynchSessionEnabled;
	}
	
	/**
	 * Returns true if asynchronous session is enabled.
	 */
	public boolean isAsynchSessionEnabled()
	{
		return asynchSessionEnabled;
	}
	
	/**
	 * AsynchReplyDispatcher receives messages from its query and passes them
	 * to asynchMessageReceived().
	 */
	class AsynchReplyDispatcher extends Thread
	{
		private volatile boolean shouldRun = true;
		private XQuery query;
		private String sessionID;

		public AsynchReplyDispatcher(XQuery query, String sessionID, String inboxTopic)
		{
			this.query = query;
			this.sessionID = sessionID;
			// The inbox topic is set on the passed query itself, so it stays set after the
			// dispatcher ends.
			query.setInboxTopic(inboxTopic);
		}

		public void run()
		{
			XMapMessage message = null;
			
			while (shouldRun) {
				try {
					// Blocks with no timeout; terminate takes effect only after the next message
					// or error.
					message = (XMapMessage) query.receive();
					asynchMessageReceived(message);
				} catch (Exception ex) {
					// Errors are printed, and the loop retries at once without a pause.
					ex.printStackTrace();
				}
			}
		}
		
		public void terminate()
		{
			shouldRun = false;
		}
	}	
}
