package com.quarivan.util;

import java.util.ArrayList;

/**
 * Timer is a delay or timeout object. Use Timer to add a delay or timeout to
 * your application. The following example shows how an ITimerListener can be
 * added to Timer. Notice that Timer's delay time is specified with the
 * setDelay(long) method.
 * <p>
 * <pre>
 * public class Scheduler implements ITimerListener {
 * 
 * 	// Timeout interval in milliseconds
 * 	public static final long TIMEOUT = 1000 * 60 * 2; //2 minutes
 * 
 * 	private Timer timer;
 * 
 * 	public Scheduler() {
 * 		timer = new Timer();
 * 		timer.setDelay(TIMEOUT);
 * 		timer.addTimerListener(this);
 * 		timer.start();
 * 	}
 * 
 * 	public void timeoutReceived(TimerEvent e)
 * 	{
 * 		// This method is called every 2 minutes
 * 	}
 * 
 * 	public static void main(String args[])
 * 	{
 * 		Scheduler s = new Scheduler();
 * 	}
 * 
 * }
 * </pre>
 * 
 */
public class Timer extends Thread
{
	//Timeout interval in milliseconds
	private long delay = 1000 * 10;
	/**
	 * Read and written only inside methods synchronized on this Timer.
	 */
	private boolean shouldRun = true;
	private volatile ITimerListener[] timerListeners = new ITimerListener[0];

	private ArrayList timerListenerList = new ArrayList(2);

	/**
	 * Constructs a Timer object.
	 */
	public Timer()
	{
		super("Timer");
	}

	/**
	 * Constructs a Timer object with a delay of 10 seconds.
	 * @param group Thread group of the timer thread.
	 * @param name Name of the timer thread.
	 */
	public Timer(ThreadGroup group, String name)
	{
		this(group, name, 1000 * 10);
	}

	/**
	 * Constructs a Timer object with the given delay.
	 * @param group Thread group of the timer thread.
	 * @param name Name of the timer thread.
	 * @param delay Delay time in milliseconds.
	 */
	public Timer(ThreadGroup group, String name, long delay)
	{
		super(group, name);
		setDelay(delay);
	}

	/**
	 * Fires a timer event to the listeners every delay milliseconds until
	 * terminate() is called.
	 */
	public synchronized void run()
	{
		// run() holds the monitor for the thread's whole life. wait() releases it, so terminate()
		// can get in between ticks.
		while (shouldRun == true)
		{
			try {
				// The delay is the longest wait. notify() or an interrupt wakes the thread early,
				// and an interrupt is swallowed, so only terminate() ends the loop.
				wait(delay);
			} catch (InterruptedException ie) {
			}
			// Checked again so that no event fires after terminate() has woken the wait.
			if (shouldRun == true) fireTimerEvent();
		}
	}

	public synchronized void terminate()
	{
		// Notifying before clearing the flag still works, because the woken thread cannot resume
		// until terminate() releases the lock.
		notify();
		shouldRun = false;
	}

	/**
	 * Sets the timeout or delay in milliseconds. The minimum value is 1 ms.
	 * @param delay Delay time
	 */
	public void setDelay(long delay)
	{
		// wait(0) would wait with no timeout, so the delay is kept at 1 ms or more.
		if (delay < 1)
			this.delay = 1;
		else
			this.delay = delay;
	}

	/**
	 * Adds the specified ITimerListener object.
	 */
	public void addTimerListener(ITimerListener l)
	{
		synchronized (timerListenerList) {
			timerListenerList.add(l);
			// A new array is built on each change, and fireTimerEvent reads one snapshot. A listener
			// added or removed during firing takes effect on the next tick.
			timerListeners =
				(ITimerListener[]) timerListenerList.toArray(new ITimerListener[0]);
		}
	}

	/**
	 * Removes the specified ITimerListener object.
	 */
	public void removeTimerListener(ITimerListener l)
	{
		synchronized (timerListenerList) {
			timerListenerList.remove(l);
			timerListeners =
				(ITimerListener[]) timerListenerList.toArray(new ITimerListener[0]);
		}
	}

	/**
	 * Runs on the timer thread while it holds the Timer's monitor. The next delay starts only
	 * after every listener returns.
	 */
	protected void fireTimerEvent()
	{
		ITimerListener[] listeners = timerListeners;
		if (listeners.length > 0) {
			TimerEvent timerEvent = new TimerEvent(this);
			for (int i = 0; i < listeners.length; i++) {
				listeners[i].timeoutReceived(timerEvent);
			}

		}
	}
}
