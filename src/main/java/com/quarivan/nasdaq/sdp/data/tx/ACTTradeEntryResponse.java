/*
 * Reads a trade entry reply. After the sub-header parse, if there are no field errors, the next
 * token is the trade control number, which is split into day, side and record number. Otherwise
 * the error pairs are printed.
 */
package com.quarivan.nasdaq.sdp.data.tx;

import com.quarivan.nasdaq.sdp.IMessageConstants;
import com.quarivan.nasdaq.sdp.data.IResponse;

public class ACTTradeEntryResponse extends TXResponseSubHeader implements IMessageConstants, IResponse
{
	public byte[] tradeControlNumber = new byte[0];
	public String tradeDay;
	public byte tradeSide;
	public String recordNumber;
	
	public void parseResponse(byte[] buffer)
	{
		super.parseResponse(buffer);
		
		if (errorCount > 0)
		{
			for (int ii=0;ii<errorCount;ii++)
			{
				System.out.println("Error: (" + new String(errorPairs[ii].errorCode) + ", " + new String(errorPairs[ii].fieldNumber) + ")");
			}
			
		}
		else
		{
			tradeControlNumber = mt.nextToken();
			if (tradeControlNumber.length > 0)
			{
				// This split expects ten or more bytes. For example, "0740000123" gives tradeDay
				// "074". Its fourth byte, '0' (48), is even, so tradeSide is 'B'. The recordNumber
				// is "000123".
				tradeDay = new String(tradeControlNumber, 0, 3);
				
				// the rules are B for even, S for odd
				if ((tradeControlNumber[3] % 2) == 0)
					tradeSide = 'B';
				else
					tradeSide = 'S';
					
				recordNumber = new String(tradeControlNumber, 4, 6);
			}
		}
	}
	
	public String toString()
		{
			return super.toString() + ", tradeControlNumber = " + new String(tradeControlNumber) + ", tradeDay = " + tradeDay
				+ ", tradeSide = " + tradeSide + ", recordNumber = " + recordNumber;
		}
	
}
