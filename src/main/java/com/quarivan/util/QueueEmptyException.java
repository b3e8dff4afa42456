package com.quarivan.util;

/**
 * QueueEmptyException signals that a requested action could not be
 * performed because the queue is empty.
 */
public class QueueEmptyException extends RuntimeException
{
	/**
	 * Creates a QueueEmptyException.
	 */
	public QueueEmptyException()
	{
	}

	/**
	 * Creates a QueueEmptyException with the specified message encapsulated.
	 * @param s The exception message.
	 */
	public QueueEmptyException(String s)
	{
		// Queue.dequeue and peek report an empty queue with NoSuchElementException, not this type.
		super(s);
	}
}
