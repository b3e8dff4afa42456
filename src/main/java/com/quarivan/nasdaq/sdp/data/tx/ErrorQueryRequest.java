/*
 * Holds a raw error code as a public byte array.
 */
package com.quarivan.nasdaq.sdp.data.tx;

public class ErrorQueryRequest
{
	public byte[] errorCode;
    
	public ErrorQueryRequest(byte[] buffer)
	{
		
	}
}
