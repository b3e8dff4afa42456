/*
 * Base for scan replies. After the sub-header parse, it reads the four fields named in
 * defaultTradeEntryFields. Its nested ScanItem parses a row from a tokenizer as soon as it is
 * constructed.
 */
package com.quarivan.nasdaq.sdp.data.tx;

import com.quarivan.nasdaq.sdp.MessageTokenizer;

/**
 * This is a super class for TX Scan responses
 */
public class ScanResponse
								extends TXResponseSubHeader
{
	public static class ScanItem extends IntrospectedObject
	{
		ScanItem(MessageTokenizer mt, String[] fields) throws IllegalAccessException
		{
			super(mt);
			super.parseResponse(fields);
		}
	}
	
	public byte moreIndicator;
	public String repositionData;
	public String executingMarketMakerID;
	public String listSizeOfForms;

	private ScanItem[] scanItems = new ScanItem[0];
	
	public void parseResponse(byte[] buffer)
	{
		super.parseResponse(buffer);

		try
		{
		  // This runs after the sub-header parse, so listSizeOfForms is set before subclasses read
		  // their rows.
		  parseResponse(defaultTradeEntryFields);
		}
		catch (IllegalAccessException iae) { iae.printStackTrace(); }
	}
	
	protected static final String[] defaultTradeEntryFields =
		{ "moreIndicator", "repositionData", "executingMarketMakerID", "listSizeOfForms" };
}
