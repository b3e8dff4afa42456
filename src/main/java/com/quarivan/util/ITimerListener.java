package com.quarivan.util;

import java.util.EventListener;

/**
 * Timer listener. 
 * 
 *
 */
public interface ITimerListener extends EventListener
{
	/**
	 * Called when a timeout has been received on the subscribed timer.
	 * @param e TimerEvent
	 */
	public void timeoutReceived(TimerEvent e);
}
