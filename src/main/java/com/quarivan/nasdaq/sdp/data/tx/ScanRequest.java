package com.quarivan.nasdaq.sdp.data.tx;

/**
 * This is a super class for TX Scan requests
 */
public abstract class ScanRequest extends TXRequestSubHeader
{
	public byte moreIndicator;

	public ScanRequest(byte[] messageType)
	{
		super(messageType);
	}
}
