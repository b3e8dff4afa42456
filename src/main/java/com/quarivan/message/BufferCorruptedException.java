package com.quarivan.message;

/**
 * BufferCorruptedException is thrown by methods in XMapMessage that
 * detect buffer corruption.
 */
public class BufferCorruptedException extends Exception
{

	/**
	 * Constructor for BufferCorruptedException.
	 */
	public BufferCorruptedException()
	{
		// The detail message stays null; the String form can say where the buffer broke.
		super();
	}

	/**
	 * Constructor for BufferCorruptedException.
	 * @param s
	 */
	public BufferCorruptedException(String s)
	{
		super(s);
	}

}
