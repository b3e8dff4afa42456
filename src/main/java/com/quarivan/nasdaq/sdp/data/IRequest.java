/*
 * Requests write themselves into a byte buffer and turn a reply buffer into an IResponse.
 */
package com.quarivan.nasdaq.sdp.data;

public interface IRequest 
{

	public int fillRequest(byte[] buffer) throws FieldNotDefinedException, IllegalAccessException;
	
	public IResponse parseResponse(byte[] buffer);
	
	public void setUserData(Object data);
	public Object getUserData();
}
