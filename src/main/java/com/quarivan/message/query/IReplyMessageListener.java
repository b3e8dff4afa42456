package com.quarivan.message.query;

import com.quarivan.message.MRL;

/**
 * IReplyMessageListener defines a listener to reply message receipt.
 */
public interface IReplyMessageListener
{
	/**
	 * Receives notification when a reply message is received.
	 * @param mrl MRL
	 * @param message Reply message
	 */
	public void replyReceived(MRL mrl, Object message);
}
