package com.quarivan.message;

/**
 * InvalidTypeException is thrown by any method in XMapMessage when type is
 * mismatched for the operation.
 * 
 * @see com.quarivan.message.XMapMessage#append
 */
public class InvalidTypeException extends Exception
{

	/**
	 * Constructor for InvalidTypeException.
	 */
	public InvalidTypeException()
	{
		// The detail message stays null; the String form can name the mismatched types.
		super();
	}

	/**
	 * Constructor for InvalidTypeException.
	 * @param s
	 */
	public InvalidTypeException(String s)
	{
		super(s);
	}

}
