package com.quarivan.util;

import java.util.EventObject;

/**
 * TimerEvent contains the Timer object that fired the event. Use this
 * object to get the Timer object in ITimerListener.timeoutReceived(). To get
 * the source object (Timer object), call getSource() as:
 * <pre>
 * Timer timer = (Timer) timerEvent.getSource(). 
 * </pre>
 * <p>
 * @see Timer
 */
public class TimerEvent extends EventObject
{
	/**
	 * source is the firing Timer. EventObject rejects a null source with IllegalArgumentException.
	 */
	public TimerEvent(Object source)
	{
		super(source);
	}
}
