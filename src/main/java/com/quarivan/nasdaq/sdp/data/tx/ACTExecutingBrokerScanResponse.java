/*
 * Parses an executing-broker scan reply. ScanResponse first reads the header and scan fields,
 * including listSizeOfForms. Only when there are no field errors does that count decide how many
 * BrokerScanItems are then read from the same tokenizer, mt. An error reply is instead printed to
 * standard output as pairs of error code and field number. Callers read the rows through
 * getScanItems after parseResponse.
 */
package com.quarivan.nasdaq.sdp.data.tx;

import com.quarivan.nasdaq.sdp.IMessageConstants;
import com.quarivan.nasdaq.sdp.MessageTokenizer;
import com.quarivan.nasdaq.sdp.data.IResponse;
import com.quarivan.util.ReflectionUtil;

public class ACTExecutingBrokerScanResponse
								extends ScanResponse 
								 implements IMessageConstants, IResponse
{
	/**
	 * One row of the scan list. Building it reads one token per name in defaultTradeEntryFields,
	 * 40 in all, through IntrospectedObject.parseResponse. Byte fields take the token's first
	 * byte, or 1 when the token is empty. String fields take the whole token as text.
	 */
	public static class BrokerScanItem extends ScanItem
	{
		public String tradeControlNumber;
		public byte tradeReportStatus;
		public String tradeVolume;
		public String securitySymbol;
		public String priceContractIndicator;
		public String priceContractAmount;
		public String tradeTime;
		public String tradeBuyFirmID;
		public byte tradeBuyFirmEntry;
		public byte tradeBuyBreakFlag;
		public String tradeBuyClearingNumber;
		public String tradeBuyGiveUpFirmID;
		public byte tradeBuyReadyFlag;
		public byte buyShortSaleIndicator;
		public String tradeSellFirmID;
		public byte tradeSellFirmEntry;
		public byte tradeSellBreakFlag;
		public String tradeSellClearingNumber;
		public String tradeSellGiveUpFirmID;
		public byte tradeSellReadyFlag;
		public byte shortSaleIndicator;
		public byte tradeAsOfFlag;
		public byte tradeClearingFlag;
		public byte tradeReportFlag;
		public byte tradeSpecialFlag;
		public byte marketID;
		public byte tradeOriginSystem;
		public String tradeMatchControlNumber;
		public String branchSequenceNumber;
		public byte tradePrincipalAgencyFlag;
		public String tradeMemo;
		public String noWasControlNumber;
		public byte noWasFlag;
		public String responsibilityIndicatorFirmID;
		public byte tradeSide;
		public String tradeModifier;
		public byte tradePriceFlag;
		public byte reversalFlag;
		public String asOfDate;
		public String contraBranchSequenceNumber;

		public BrokerScanItem(MessageTokenizer mt) throws IllegalAccessException
		{
			super(mt, defaultTradeEntryFields);
		}
		
		public String toString()
    {
      return ReflectionUtil.toStringPublicMembers(this);
    }

		/**
		 * This is the token order of a row. A name with no matching public field still consumes
		 * its token.
		 */
		protected static final String[] defaultTradeEntryFields =
			{ "tradeControlNumber", "tradeReportStatus", "tradeVolume", "securitySymbol", "priceContractIndicator", "priceContractAmount",
				"tradeTime", "tradeBuyFirmID", "tradeBuyFirmEntry", "tradeBuyBreakFlag", "tradeBuyClearingNumber",
				"tradeBuyGiveUpFirmID", "tradeBuyReadyFlag", "buyShortSaleIndicator", "tradeSellFirmID", "tradeSellFirmEntry",
				"tradeSellBreakFlag", "tradeSellClearingNumber", "tradeSellGiveUpFirmID", "tradeSellReadyFlag",
				"shortSaleIndicator", "tradeAsOfFlag", "tradeClearingFlag", "tradeReportFlag", "tradeSpecialFlag", "marketID",
				"tradeOriginSystem", "tradeMatchControlNumber", "branchSequenceNumber", "tradePrincipalAgencyFlag",
				"tradeMemo", "noWasControlNumber", "noWasFlag", "responsibilityIndicatorFirmID", "tradeSide", "tradeModifier",
				"tradePriceFlag", "reversalFlag", "asOfDate", "contraBranchSequenceNumber" };
		
	}
	
	private BrokerScanItem[] scanItems;
	
	public void parseResponse(byte[] buffer)
	{
		super.parseResponse(buffer);

		// With errors, no rows are read and scanItems keeps its earlier value, null on a fresh
		// object.
		if (errorCount > 0)
		{
			for (int ii=0;ii<errorCount;ii++)
			{
				System.out.println("Error: (" + new String(errorPairs[ii].errorCode) + ", " + new String(errorPairs[ii].fieldNumber) + ")");
			}
			
		}
		else
		{
			int numToRead;
			try
			{
				// A listSizeOfForms of "2" reads two rows, 80 tokens in all. Null, blank or
				// non-numeric text throws NumberFormatException and yields zero rows.
				numToRead = Integer.parseInt(listSizeOfForms);
			}
			catch (NumberFormatException nfe)
			{
				nfe.printStackTrace();
				numToRead = 0;
			}
			// every form occupies at least one byte of the response buffer
			if (numToRead < 0 || numToRead > buffer.length)
				numToRead = 0;
			try
			{
        // Every row shares mt, so rows are read back to back in order. If reflection fails
        // partway, the slots from that row on stay null and the stack trace is printed.
        scanItems = new BrokerScanItem[numToRead];
			  for (int ii=0;ii<numToRead;ii++)
			  {
				  scanItems[ii] = new BrokerScanItem(mt);
			  }
			} catch (IllegalAccessException iae) { iae.printStackTrace(); }
		}
	}
	
	/**
	 * Returns null until a reply without errors has been parsed.
	 */
	public BrokerScanItem[] getScanItems() { return scanItems; }
	
	public String toString()
	{
		return ReflectionUtil.toStringPublicMembers(this);
	}
	
}
