/*
 * Parsed reply contract: fill from a byte buffer, then read header values as raw bytes and field
 * error pairs, each coupling a field number with an error code.
 */
package com.quarivan.nasdaq.sdp.data;

public interface IResponse 
{
	public void parseResponse(byte[] buffer);
	
	public byte[] getMessageType();
	public byte[] getTXID();
	public byte[] getResultCode();
	
	public FieldErrorPair[] getFieldErrors();
	
	public boolean hasMore();
	
	public class FieldErrorPair
	{
		public FieldErrorPair(byte[] fieldNum, byte[] errCode)
		{
			fieldNumber = fieldNum;
			errorCode = errCode;
		}
		public byte[] fieldNumber;
		public byte[] errorCode;
	}
}
