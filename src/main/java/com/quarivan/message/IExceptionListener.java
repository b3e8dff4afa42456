package com.quarivan.message;

/**
 * Receives failures from asynchronous work, where nothing can throw to the caller.
 */
public interface IExceptionListener 
{
	/**
	 * Called when an exception occurs during asynchronous process.
	 * @param th Throwable object
	 */
	public void exceptionOcurred(Throwable th);
}
