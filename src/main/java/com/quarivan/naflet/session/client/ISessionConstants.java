package com.quarivan.naflet.session.client;

/**
 * Message keys and message context names shared by the session service and its clients.
 */
public interface ISessionConstants
{
	// Message keys
	String KEY_SESSION_ID = "SESSION_ID";
	String KEY_CLIENT_ID = "CLIENT_ID";
	String KEY_USERNAME = "USERNAME";
	String KEY_PASSWORD = "PASSWORD";
	String KEY_COMMAND = "COMMAND";
	String KEY_MESSAGE_TAG = "MESSAGE_TAG";
	String KEY_IS_OK = "IS_OK";
	String KEY_IS_ASYNCH = "IS_ASYNCH";
	String KEY_STATUS = "STATUS";
	String KEY_STATUS_DESCRIPTION = "STATUS_DESCRIPTION";
	String KEY_OUTBOX_TOPIC = "OUTBOX_TOPIC";
	String KEY_REPLY_CONTEXT_ATTRIBUTE = "REPLY_CONTEXT_ATTRIBUTE";

	// Message contexts
	String CONTEXT_SESSION_MESSAGE = "SESSION_MESSAGE";
	String CONTEXT_COMMAND_MESSAGE = "COMMAND_MESSAGE";
	String CONTEXT_REPLY_MESSAGE = "REPLY_MESSAGE";
	String CONTEXT_ASYNCH_REPLY = "ASYNCH_REPLY";
	String CONTEXT_PING_COMMAND = "PING_COMMAND";
}
