package com.quarivan.commandspace;

/**
 * ReturnDataObject is the object returned by command provider methods.
 * It holds the source of the result and an optional data object.
 */
public class ReturnDataObject
{
	private Object source, dataObject;
	/**
	 * Package-private so that CommandPost can stamp it after invocation. It is null on objects
	 * built outside dispatch.
	 */
	String sourceInternTopic;

	public ReturnDataObject(Object source)
	{
		this(source, null);
	}

	public ReturnDataObject(Object source, Object dataObject)
	{
		this.source = source;
		this.dataObject = dataObject;
	}

	public Object getSource()
	{
		return source;
	}

	public Object getDataObject()
	{
		return dataObject;
	}
	
	/**
	 * Returns the intern topic of the command post that returned this object.
	 */	
	public String getSourceInternTopic()
	{
		return sourceInternTopic;
	}

}
