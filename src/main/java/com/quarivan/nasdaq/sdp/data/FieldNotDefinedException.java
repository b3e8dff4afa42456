/*
 * Checked exception declared by request fill methods such as IRequest.fillRequest.
 */
package com.quarivan.nasdaq.sdp.data;

public class FieldNotDefinedException extends Exception
{
public FieldNotDefinedException() 
{
      super();
}
public FieldNotDefinedException(String s) 
	{
      super(s);
}
}
