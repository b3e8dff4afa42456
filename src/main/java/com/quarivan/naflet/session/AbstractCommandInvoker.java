package com.quarivan.naflet.session;

import com.quarivan.message.XMapMessage;
import com.quarivan.message.query.XQuery;
import com.quarivan.naflet.session.client.ISessionConstants;
import com.quarivan.naflet.session.client.ISessionStatus;
import com.quarivan.naflet.session.data.UserAccountDO;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Category;

/*
 * Maps command messages to public "cm_" (synchronous) and "as_" (asynchronous)
 * methods of the subclass and manages the client sessions.
 */
public abstract class AbstractCommandInvoker implements ISessionStatus, IMessageQueueListener, ISessionConstants
{
	private static final int PING_TIMEOUT_DELAY = 40000; // milliseconds

	private boolean sessionIDEnabled = true;
	private String name = null;
	private Date startTime = new Date();
	private int tagCount = 0;
	private ICommandDriver commandDriver = null;
	private XQuery asynchQuery = new XQuery();
	private HashMap commandMethodMap = new HashMap(20, 0.75f);
	private Method openSessionMethod = null;
	private Method createSessionMethod = null;
	private HashMap asynchCommandMethodMap = new HashMap(20, 0.75f);
	protected HashMap<String, SessionInfo> sessionMap = new HashMap<String, SessionInfo>(100, 0.8f);
	private MessageQueue messageQueue;
	private SessionCleaner sessionCleaner = new SessionCleaner();
	private final SecureRandom sessionIDRandom = new SecureRandom();

	protected SessionDBAccess sessionDBAccess = new SessionDBAccess();	// db acess for loading user info
	private org.apache.log4j.Category logger = org.apache.log4j.Category.getInstance(AbstractCommandInvoker.class);

	public AbstractCommandInvoker()
	{
		this(null);
	}

	/**
	 * Creates CommandInvoker.
	 */
	public AbstractCommandInvoker(Properties props)
	{
		if (props != null) {
			String sessionIDEnabledString = props.getProperty("naflet.session.sessionIDEnabled");
			sessionIDEnabled = sessionIDEnabledString != null ? !sessionIDEnabledString.equalsIgnoreCase("false") : true;
			name = props.getProperty("naflet.session.commandInvokerName");
		}

		introspect();

		asynchQuery.setContext("ASYNCH_REPLY");

		Thread sessionCleanerThread = new Thread(sessionCleaner, "CommandInvoker");
		sessionCleanerThread.start();

		// Asynchronous ("as_") commands queued by invokeAsynch run on this queue's thread.
		messageQueue = new MessageQueue(null, "CommandInvoker Message Queue");
		messageQueue.addMessageQueueListener(this);
		messageQueue.start();
	}

	/**
	 * Returns a unique tag that can be used to associate a the reply to the
	 * message being sent.
	 */
	protected String getUniqueTag()
	{
		return hashCode() + "." + (++tagCount);
	}

	/**
	 * invoke
	 * 
	 * @param message
	 *            the message from the client.
	 */
	protected XMapMessage invoke(XMapMessage message)
	{
		// check for null message
		if (message == null)
			return null;

		XMapMessage reply = null;

		try {
			String command = getValue(message, "COMMAND");

			// Return error if command is undefined.
			if (command == null)
				return fillReplyMessage(message, new XMapMessage(), false, STATUS_INVALID_COMMAND, "Undefined command.");

			Method method = (Method) commandMethodMap.get(command);
			if (method == null)
				return fillReplyMessage(message, new XMapMessage(), false, STATUS_INVALID_COMMAND, "Invalid command.");

			Object sessionID = null;
			
			// If session ID is enabled, get the session ID
			if (sessionIDEnabled) {
				sessionID = message.getValue("SESSION_ID");
				
				// If the command is not openSession or createSession, verify
				// session ID
				if (method != openSessionMethod && method != createSessionMethod) {
					// Verify session ID
					reply = verifySessionID(sessionID);
					if (reply != null)
						return reply;
				}
			}

			reply = (XMapMessage) method.invoke(this, new Object[] { message });

			if (reply != null) {
				// Add session ID only if the reply does not have it and it is
				// defined.
				if (reply.getValue("SESSION_ID") == null && sessionID != null) {
					reply.addValue("SESSION_ID", sessionID);
				}

				// Add command only if it is does not already have it.
				if (reply.getValue("COMMAND") == null)
					reply.addValue("COMMAND", command);

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return reply;
	}

	private XMapMessage invokeAsynchMethod(XMapMessage message)
	{
		// check for null message
		if (message == null)
			return null;

		XMapMessage reply = null;

		try {
			String command = message.getString("COMMAND");

			// Return null if command is undefined.
			if (command == null)
				return null;

			Method method = (Method) asynchCommandMethodMap.get(command);
			if (method == null)
				return null;

			reply = (XMapMessage) method.invoke(this, new Object[] { message });

			if (reply == null)
				reply = new XMapMessage();

			reply.addValue("COMMAND", command);

			// Pause after each asynchronous invocation.
			Thread.sleep(1000);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return reply;
	}

	/**
	 * invokeAsynch
	 * 
	 * @param message
	 *            the message on the the outbox topic specified in the message.
	 */
	public void invokeAsynch(XMapMessage message)
	{
		// Ignore messages without a valid session
		if (!isValidSession(message, null))
			return;

		try {
			String command = message.getString("COMMAND");

			// Return if command is undefined.
			if (command == null)
				return;

			Method method = (Method) asynchCommandMethodMap.get(command);
			if (method != null)
				enqueueMessage(message);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	private void introspect()
	{
		Method methods[] = getClass().getMethods();

		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			String methodName = method.getName();
			if (Modifier.isPublic(method.getModifiers()) == false)
				continue;

			if (methodName.startsWith("cm_")) {
				Class[] param = method.getParameterTypes();
				if (param.length != 1)
					continue;

				String command = methodName.substring(3);

				if (param[0].getName().equals("com.quarivan.message.XMapMessage"))
					commandMethodMap.put(command, method);

			} else if (methodName.startsWith("as_")) {
				Class[] param = method.getParameterTypes();
				if (param.length != 1)
					continue;

				String command = methodName.substring(3);

				if (param[0].getName().equals("com.quarivan.message.XMapMessage"))
					asynchCommandMethodMap.put(command, method);

			}
		}

		openSessionMethod = (Method) commandMethodMap.get("openSession");
		createSessionMethod = (Method) commandMethodMap.get("createSession");
	}

	public void setCommandDriver(ICommandDriver commandDriver)
	{
		this.commandDriver = commandDriver;
	}

	public void replyAsynch(XMapMessage message, XMapMessage reply)
	{
		if (commandDriver != null)
			commandDriver.replyAsynch(message, reply);
	}

	/**
	 * This method is called when a message is taken from the message queue.
	 * 
	 * @param obj
	 *            message
	 */
	public void messageReceived(Object obj)
	{
		XMapMessage msg = (XMapMessage) obj;
		String outboxTopic = null;
		try {
			// The returned message may be null. We always need a message for
			// asynch method
			// so that we can publish the message.
			String sessionID = msg.getString("SESSION_ID");
			if (sessionID == null)
				return;

			SessionInfo sessionInfo = sessionMap.get(sessionID);
			if (sessionInfo == null)
				return;
			outboxTopic = sessionInfo.getAsynchOutboxTopic();

			if (outboxTopic == null) {
				logger.error("Asynch outbox topic undefined. User: "
						+ sessionInfo.getUserName() + ", Session Time: " + sessionInfo.getTimeStamp());
			} else {
				XMapMessage reply = invokeAsynchMethod(msg);
				asynchQuery.setMessage(reply);
				asynchQuery.executeOnOutbox(outboxTopic);
			}
		} catch (Exception ex) {
			logger.error("AbstractCommandInvoker.messageReceived() exception", ex);
		}
	}

	/**
	 * Creates a session ID that is used by the client to communicate with the
	 * server.
	 * 
	 * @param clientID
	 *            client ID
	 * @param sessionOutboxTopic
	 *            the outbox topic defined by the client for async messsages.
	 *            May be null if not known at the time of calling this method.
	 * @return session ID
	 */
	protected String createSessionID(String clientID, String userName, String sessionOutboxTopic)
	{
		// Session ID is composed of two parts:
		// Client ID followed by a dot and a 128-bit random value converted into
		// a large hex number.
		byte[] randomBytes = new byte[16];
		sessionIDRandom.nextBytes(randomBytes);
		StringBuilder hex = new StringBuilder(randomBytes.length * 2);
		for (int i = 0; i < randomBytes.length; i++) {
			hex.append(Character.forDigit((randomBytes[i] >> 4) & 0xF, 16));
			hex.append(Character.forDigit(randomBytes[i] & 0xF, 16));
		}
		String sessionID = clientID + "." + hex.toString();

		synchronized (sessionMap) {
			sessionMap.put(sessionID, new SessionInfo(sessionID, userName, sessionOutboxTopic));
		}

		return sessionID;
	}

	protected SessionInfo getSessionInfo(Object sessionID)
	{
		return (SessionInfo) sessionMap.get(sessionID);
	}

	/**
	 * Fills the reply message.
	 * 
	 * @param message
	 *            the message from the client
	 * @param reply
	 *            reply message
	 * @param isOK
	 *            true if the send or receive operation was successful; false
	 *            otherwise
	 * @param status
	 *            must be one of the valid codes defined in ISessionStatus.
	 * @param statusDescription
	 *            a brief description of the status
	 */
	protected XMapMessage fillReplyMessage(XMapMessage message, XMapMessage reply, boolean isOK, int status,
			String statusDescription)
	{
		if (reply == null)
			reply = new XMapMessage();
		reply.addValue("SESSION_ID", message.getValue("SESSION_ID"));
		reply.addValue("MESSAGE_TAG", message.getValue("MESSAGE_TAG"));
		reply.addValue("COMMAND", message.getValue("COMMAND"));
		reply.addValue("IS_OK", isOK);
		reply.addValue(KEY_STATUS, status);
		reply.addValue(KEY_STATUS_DESCRIPTION, statusDescription);

		return reply;
	}

	protected boolean isValidSession(XMapMessage message, XMapMessage reply)
	{
		SessionInfo sessionInfo = getSessionInfo(message);
		boolean isValid;
		if (sessionInfo == null) {
			isValid = false;
			if (reply != null) {
				reply.addValue("IS_OK", false);
				reply.addValue(KEY_STATUS, STATUS_INVALID_SESSION_ID);
				reply.addValue(KEY_STATUS_DESCRIPTION, "Invalid session ID. Request ignored.");
			}
		} else {
			if (reply != null) {
				reply.addValue("SESSION_ID", sessionInfo.getSessionID());
			}
			isValid = true;
		}
		return isValid;
	}

	protected XMapMessage verifySessionID(Object sessionID)
	{
		SessionInfo sessionInfo = getSessionInfo(sessionID);
		XMapMessage reply = null;
		if (sessionInfo == null) {
			reply = new XMapMessage();
			reply.addValue("IS_OK", false);
			reply.addValue(KEY_STATUS, STATUS_INVALID_SESSION_ID);
			reply.addValue(KEY_STATUS_DESCRIPTION, "Invalid session ID. Request aborted.");
		}
		return reply;
	}

	protected SessionInfo getSessionInfo(XMapMessage message)
	{
		if (message == null)
			return null;

		Object sessionID = message.getValue("SESSION_ID");
		logger.debug("Looking up session info.");

		return sessionMap.get(sessionID);
	}

	public String getSessionOutboxTopic(XMapMessage message)
	{
		SessionInfo sessionInfo = getSessionInfo(message);
		if (sessionInfo == null)
			return null;
		else
			return sessionInfo.getSessionOutboxTopic();
	}

	public String getAsynchOutboxTopic(XMapMessage message)
	{
		SessionInfo sessionInfo = getSessionInfo(message);
		if (sessionInfo == null)
			return null;
		else
			return sessionInfo.getAsynchOutboxTopic();
	}

	/**
	 * Fills the reply message as an acknowledgement, copying MESSAGE_TAG and
	 * SESSION_ID from the message passed in.
	 * 
	 * @param message
	 *            the message from the client
	 */
	protected XMapMessage getACKMessage(XMapMessage message, XMapMessage reply)
	{
		reply.addValue("SESSION_ID", message.getValue("SESSION_ID"));
		reply.addValue("MESSAGE_TAG", message.getValue("MESSAGE_TAG"));
		reply.addValue("IS_OK", true);
		reply.addValue(KEY_STATUS, STATUS_ACKNOWLEDGEMENT);
		reply.addValue(KEY_STATUS_DESCRIPTION, "Acknowledgement");
		return reply;
	}

	protected void enqueueMessage(XMapMessage message)
	{
		if (messageQueue != null)
			messageQueue.putMessage(message);
	}

	protected void notifyOrphanSessions(String[] orphanSessionIDs)
	{

	}

	private class SessionCleaner implements Runnable
	{
		private boolean shouldRun = true;
		private long pingTimeoutDelay = PING_TIMEOUT_DELAY * 2;

		/**
		 * Called by Thread.start() to run this thread.
		 */
		public synchronized void run()
		{
			while (shouldRun) {
				try {
					wait((long) (PING_TIMEOUT_DELAY * 1.025));

					if (shouldRun)
						cleanup();
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}

		public void setTimeoutCount(int count)
		{
			pingTimeoutDelay = PING_TIMEOUT_DELAY * count;
		}

		public void terminate()
		{
			shouldRun = false;
		}

		private void cleanup()
		{
			new Exception().printStackTrace();
			// Remove the sessions whose last ping is too old.
			ArrayList orphanSessionIDList = new ArrayList();
			synchronized (sessionMap) {
				Set set = sessionMap.keySet();
				String sessionIDs[] = (String[]) set.toArray(new String[0]);
				long currentTime = System.currentTimeMillis();
				for (int i = 0; i < sessionIDs.length; i++) {
					SessionInfo sessionInfo = (SessionInfo) sessionMap.get(sessionIDs[i]);
					// Get the last time stamp avoiding synchronization
					if (currentTime - sessionInfo.getTimeStamp().getTime() > pingTimeoutDelay) {
						// If the ping time stamp has expired close the session.
						sessionMap.remove(sessionIDs[i]);
						orphanSessionIDList.add(sessionIDs[i]);
					}
				}
			}

			// Report the removed sessions.
			String[] orphanSessionIDs = (String[]) orphanSessionIDList.toArray(new String[0]);
			notifyOrphanSessions(orphanSessionIDs);
		}

	}

	protected class SessionInfo
	{
		private java.util.Date timestamp = new java.util.Date();
		private String sessionOutboxTopic;
		private String sessionID;
		private String userName;
		private String asynchOutboxTopic;
		private boolean outboxStatic = false;
		private Object userData;

		public SessionInfo(String sessionID, String userName, String sessionOutboxTopic)
		{
			this.sessionID = sessionID;
			this.userName = userName;
			this.sessionOutboxTopic = sessionOutboxTopic;
		}

		public void setTimeStamp(java.util.Date time)
		{
			timestamp = time;
		}

		public java.util.Date getTimeStamp()
		{
			return timestamp;
		}

		public String getSessionOutboxTopic()
		{
			return sessionOutboxTopic;
		}

		public void setAsynchOutboxTopic(String asynchOutboxTopic)
		{
			this.asynchOutboxTopic = asynchOutboxTopic;
		}

		public String getAsynchOutboxTopic()
		{
			return asynchOutboxTopic;
		}

		public String getUserName()
		{
			return userName;
		}

		public String getSessionID()
		{
			return sessionID;
		}
		
		public void setOutboxStatic(boolean isStatic)
		{
			this.outboxStatic = isStatic;
		}
		
		public boolean isOutboxStatic()
		{
			return outboxStatic;
		}
		
		/**
		 * Sets the user data. This method can be used to associate the
		 * caller-defined user data with this object.
		 * 
		 * @param userData
		 *            User data to set
		 */
		public void setUserData(Object userData)
		{
			this.userData = userData;
		}

		/**
		 * Returns the user data previously set by this object's setUserData()
		 * method.
		 * 
		 * @return User data previously set.
		 */
		public Object getUserData()
		{
			return userData;
		}
	}
	
	protected String getValue(XMapMessage message, String key)
	{
		String value = null;
		try {
			value = message.getString(key);
		} catch (Exception ex) {
			// Ignore and return null.
		}
		return value;
	}
	
	
	//////////////////////////////////////////////
	// Session Management Command Methods
	//////////////////////////////////////////////
	
	public XMapMessage cm_openSession(XMapMessage inMessage)
	{
		XMapMessage outMessage = new XMapMessage();
		String clientID;
		String userName;
		Object password = null;
		String outboxTopic = null;

		try {
			clientID = inMessage.getString("CLIENT_ID");
		} catch (Exception ex) {
			outMessage.addValue("IS_OK", false);
			outMessage.addValue(KEY_STATUS, STATUS_UNDEFINED_CLIENT_ID);
			outMessage.addValue(KEY_STATUS_DESCRIPTION, "Undefined Client ID.");
			return outMessage;
		}

		try {
			userName = inMessage.getString("USERNAME");
		} catch (Exception ex) {
			outMessage.addValue("IS_OK", false);
			outMessage.addValue(KEY_STATUS, STATUS_INVALID_USER_NAME);
			outMessage.addValue(KEY_STATUS_DESCRIPTION, "Invalid user name.");
			return outMessage;
		}
		password = inMessage.getValue("PASSWORD");

		try {
			outboxTopic = inMessage.getString("OUTBOX_TOPIC");
		} catch (Exception ex) {
			// Ignore. The outbox topic is optional.
		}

		if (sessionIDEnabled) {
			// Authenticate the user
			UserAccountDO userAccount = (UserAccountDO)sessionDBAccess.getUserAccount(userName);

			boolean loginSuccess = false;

			if (userAccount == null) {
				loginSuccess = false;
			} else if (userAccount.getUsername() != null && userAccount.getUsername().equals(userName)
					&& userAccount.getPassword() == null) {
				loginSuccess = true;
			} else if (password == null) {
				loginSuccess = false;
			} else if (userAccount.getUsername() != null && userAccount.getUsername().equals(userName)
					&& password.equals(userAccount.getPassword())) {
				loginSuccess = true;
			}

			if (loginSuccess == false) {
				outMessage.addValue("IS_OK", false);
				outMessage.addValue(KEY_STATUS, STATUS_LOGIN_FAILED);
				outMessage.addValue(KEY_STATUS_DESCRIPTION, "Invalid user name or password.");
				return outMessage;
			}
		}

		String sessionID = createSessionID(clientID, userName, outboxTopic);

		outMessage.addValue("IS_OK", true);
		outMessage.addValue("SESSION_ID", sessionID);
		outMessage.addValue(KEY_STATUS, STATUS_SESSION_ESTABLISHED);
		outMessage.addValue(KEY_STATUS_DESCRIPTION, "Session Established.");
		return outMessage;
	}

	public XMapMessage cm_setAsynchOutboxTopic(XMapMessage inMessage)
	{
		XMapMessage outMessage = new XMapMessage();
		String outboxTopic = null;

		try {
			outboxTopic = inMessage.getString("OUTBOX_TOPIC");
		} catch (Exception ex) {
			// Ignore. Caught by the if-else statement below.
		}

		if (outboxTopic == null) {
			outMessage.addValue("IS_OK", false);
			outMessage.addValue(KEY_STATUS, STATUS_OUTBOX_UNDEFINED);
			outMessage.addValue(KEY_STATUS_DESCRIPTION, "The outbox topic for the command \"setAsynchOutboxTopic\" undefined.");
			return outMessage;
		}

		SessionInfo sessionInfo = getSessionInfo(inMessage);
		if (sessionInfo == null) {
			System.err.println("Error: session info undefined!");
			return fillReplyMessage(inMessage, outMessage, false, STATUS_SESSION_INFO_UNDEFINED,
					"Unable to find the session info.");
		}

		sessionInfo.setAsynchOutboxTopic(outboxTopic);

		return getACKMessage(inMessage, outMessage);
	}

	public XMapMessage cm_echoOnAsynchOubox(XMapMessage inMessage)
	{
		XMapMessage outMessage = new XMapMessage();

		SessionInfo sessionInfo = getSessionInfo(inMessage);
		if (sessionInfo == null || sessionInfo.getAsynchOutboxTopic() == null) {
			fillReplyMessage(inMessage, outMessage, false, STATUS_OUTBOX_UNDEFINED,
					"The asynchronous outbox topic is not defined in the server. Please use the command setAsynchOutboxTopic to set the outbox.");

			return outMessage;
		}

		inMessage.addValue("OUTBOX_TOPIC", sessionInfo.getAsynchOutboxTopic());
		return inMessage;
	}

	public XMapMessage cm_pingServer(XMapMessage inMessage)
	{
		XMapMessage outMessage = new XMapMessage();

		String sessionID;
		try {
			sessionID = inMessage.getString("SESSION_ID");
		} catch (Exception ex) {
			outMessage.addValue(KEY_STATUS, STATUS_UNDEFINED_SESSION_ID);
			outMessage.addValue(KEY_STATUS_DESCRIPTION, "Undefined Session ID");
			return outMessage;
		}

		SessionInfo sessionInfo = getSessionInfo(sessionID);

		if (sessionInfo == null) {
			outMessage.addValue(KEY_STATUS, STATUS_INVALID_SESSION_ID);
			outMessage.addValue(KEY_STATUS_DESCRIPTION,
					"Invalid Session ID. Unable to properly ping the server.");
		} else {
			// Update session time stamp
			sessionInfo.setTimeStamp(new java.util.Date());

			outMessage.addValue("IS_OK", true);
			outMessage.addValue(KEY_STATUS, STATUS_SERVER_ALIVE);
			outMessage.addValue(KEY_STATUS_DESCRIPTION, "Server Alive.");

		}

		return outMessage;
	}

	public XMapMessage cm_closeSession(XMapMessage inMessage)
	{
		XMapMessage outMessage = new XMapMessage();
		outMessage.addValue("IS_OK", true);

		String sessionID = getValue(inMessage, "SESSION_ID");

		// Nothing to remove without a session ID.
		if (sessionID == null)
			return outMessage;

		// remove session
		new Exception().printStackTrace();
		synchronized (sessionMap) {
			sessionMap.remove(sessionID);
		}

		return outMessage;
	}

	public XMapMessage cm_dumpMessage(XMapMessage inMessage)
	{
		XMapMessage reply = fillReplyMessage(inMessage, null, true, 4, "Message dumped.");
		inMessage.dump();
		return reply;
	}

	public XMapMessage cm_echoMessage(XMapMessage inMessage)
	{
		inMessage.addValue("IS_OK", true);
		return inMessage;
	}
	
	public void terminate()
	{
		sessionCleaner.terminate();
		if (messageQueue != null) {
			messageQueue.terminate();
		}
	}

	/**
	 * Returns the command invoker name.
	 */
	public String getName()
	{
		return name;
	}

	public Date getStartTime()
	{
		return startTime;
	}
}
