package com.quarivan.message;

/**
 * Back-reference between a data object and its message; getXMapMessage returns null when the
 * object is not wrapped.
 */
public interface IDataObject
{
	/**
	 * Sets the containing XMapMessage. This is needed by the data objects to
	 * make itself to be in synch with the attribute set achieved through
	 * XMapMessage.append(). If the data object does not need this feature then
	 * just provide dummy implementation.
	 * 
	 * @param msg
	 */
	public void setXMapMessage(XMapMessage msg);
	
	/**
	 * Returns the WrapperXMapMessage that wraps this data object. Return null
	 * if this object is not wrapped by a WrapperXMapMessage.
	 */
	public XMapMessage getXMapMessage();
}
