package com.quarivan.naflet.session;

import com.quarivan.message.XMapMessage;

/**
 * The command driver associated with CommandInvoker must implement ICommandDriver.
 *
 */
public interface ICommandDriver
{
	/**
	 * The CommandInvoker calls this method after asynchronously invoking the message request.
	 * @param reply the reply message
	 */
	public void replyAsynch(XMapMessage message, XMapMessage reply);
}
