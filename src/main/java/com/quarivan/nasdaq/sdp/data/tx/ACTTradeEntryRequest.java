/*
 * Builds an ACT trade entry request. The sub-header is written first, then the fields named in
 * defaultTradeEntryFields. A reply buffer becomes a new ACTTradeEntryResponse, and the request
 * keeps no reference to it.
 */
package com.quarivan.nasdaq.sdp.data.tx;

import com.quarivan.nasdaq.sdp.IMessageConstants;
import com.quarivan.nasdaq.sdp.data.FieldNotDefinedException;
import com.quarivan.nasdaq.sdp.data.IResponse;

/**
 * Class to hold a request for ACT Trade Entry
 */
public class ACTTradeEntryRequest extends TXRequestSubHeader implements IMessageConstants
{
	public byte marketID;
	public byte tradeSide;
	public String tradeVolume;
	public String securitySymbol;
	public byte priceContractIndicator;
	public String priceContractAmount;
	public String tradeModifier;
	public byte tradePriceOverrideFlag;
	public String tradeContraFirm;
	public String tradeTime;
	public byte tradeAsOfFlag;
	public byte tradeClearingFlag;
	public byte tradeReportFlag;
	public byte tradeSpecialFlag;
	public String tradeMarketMakerGiveUpFirmID;
	public String tradeMarketMakerClearingNumber;
	public String tradeOrderEntryGiveUpFirmID;
	public String tradeOrderEntryClearingNumber;
	public String branchSequenceNumber;
	/**
	 * These four flags start as the byte value 1, not the character '1', unless the caller sets
	 * them.
	 */
	public byte tradePrincipalAgencyFlag = 1;
	public String tradeMemo;
	public byte shortSaleInidcator = 1;
	public byte formIndicator = 1;
	public byte reversalFlag = 1;
	public String asOfDate;
	public String contraBranchSequenceNumber;

	public ACTTradeEntryRequest()
	{
		super(MT_TS_ACT_TRADE_ENTRY);
	}
	
	/**
	 * The header fill's return value becomes the start position for the field-list fill, and the
	 * result of that fill is returned.
	 */
	public int fillRequest(byte[] buffer) throws FieldNotDefinedException, IllegalAccessException
	{
		int ii = super.fillRequest(buffer);
		
		return super.fillRequest(buffer, ii, defaultTradeEntryFields);
	}
	
	/**
	 * Each call builds and returns a separate response object, so repeated calls share no state.
	 */
	public IResponse parseResponse(byte[] buffer)
	{
		ACTTradeEntryResponse resp = new ACTTradeEntryResponse();
		resp.parseResponse(buffer);
		return resp;
	}
	
	/**
	 * The entries repeat the public field names verbatim, including the spelling
	 * shortSaleInidcator. A renamed field must change here too to keep the two matching. There are
	 * 26 names, one per field declared above.
	 */
	protected static final String[] defaultTradeEntryFields =
	{ "marketID", "tradeSide", "tradeVolume", "securitySymbol", "priceContractIndicator", "priceContractAmount",
		"tradeModifier", "tradePriceOverrideFlag", "tradeContraFirm", "tradeTime", "tradeAsOfFlag",
		"tradeClearingFlag", "tradeReportFlag", "tradeSpecialFlag", "tradeMarketMakerGiveUpFirmID",
		"tradeMarketMakerClearingNumber", "tradeOrderEntryGiveUpFirmID", "tradeOrderEntryClearingNumber",
		"branchSequenceNumber", "tradePrincipalAgencyFlag", "tradeMemo", "shortSaleInidcator", "formIndicator",
		"reversalFlag", "asOfDate", "contraBranchSequenceNumber" };
		
	/**
	 * Byte fields print as numbers through Byte.toString, so a tradeSide of 'B' shows as 66. Unset
	 * String fields print as "null".
	 */
	public String toString()
	{
		return super.toString() + ", marketID = " + Byte.toString(marketID) + ", tradeSide = " + Byte.toString(tradeSide)
			+ ", tradeVolume = " + tradeVolume + ", securitySymbol = " + securitySymbol + ", priceContractIndicator = "
			+ Byte.toString(priceContractIndicator) + ", priceContractAmount = " + priceContractAmount + ", tradeModifier = "
			+ tradeModifier + ", tradePriceOverrideFlag = " + Byte.toString(tradePriceOverrideFlag) + ", tradeContraFirm = "
			+ tradeContraFirm + ", tradeTime = " + tradeTime	+ ", tradeAsOfFlag = " + Byte.toString(tradeAsOfFlag)
			+ ", tradeClearingFlag = "+ Byte.toString(tradeClearingFlag) + ", tradeReportFlag = " + Byte.toString(tradeReportFlag)
			+ ", tradeSpecialFlag = " + Byte.toString(tradeSpecialFlag) + ", tradeMarketMakerGiveUpFirmID = "
			+ tradeMarketMakerGiveUpFirmID + ", tradeMarketMakerClearingNumber = " + tradeMarketMakerClearingNumber
			+ ", tradeOrderEntryGiveUpFirmID = " + tradeOrderEntryGiveUpFirmID	+ ", tradeOrderEntryClearingNumber = "
			+ tradeOrderEntryClearingNumber + ", branchSequenceNumber = "	+ branchSequenceNumber + ", tradePrincipalAgencyFlag = "
			+ Byte.toString(tradePrincipalAgencyFlag) + ", tradeMemo = " + tradeMemo + ", shortSaleInidcator = "
			+ Byte.toString(shortSaleInidcator) + ", formIndicator = " + Byte.toString(formIndicator) + ", reversalFlag = "
			+ Byte.toString(reversalFlag) + ", asOfDate = " + asOfDate	+ ", contraBranchSequenceNumber = " +	contraBranchSequenceNumber;
			
	}
}
