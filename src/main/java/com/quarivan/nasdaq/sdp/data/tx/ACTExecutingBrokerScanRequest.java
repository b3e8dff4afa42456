/*
 * Builds an executing-broker scan request. The sub-header writes first, then the names in
 * defaultTradeEntryFields are filled from the same buffer. A reply buffer is parsed into a fresh
 * ACTExecutingBrokerScanResponse.
 */
package com.quarivan.nasdaq.sdp.data.tx;

import com.quarivan.nasdaq.sdp.IMessageConstants;
import com.quarivan.nasdaq.sdp.data.FieldNotDefinedException;
import com.quarivan.nasdaq.sdp.data.IResponse;

/**
 * Class to hold a request for an ACT Executing Broker Scan
 */
public class ACTExecutingBrokerScanRequest extends ScanRequest
											implements IMessageConstants
{
	public byte tradeReportStatus;
	public byte tradeReportByAgainstFlag;
	public String startSecuritySymbol;
	public String contraFirm;
	public byte tradeReportSide;
	public byte tradeReportACT;
	public String tradeReportControlNumber;
	public String tradeReportTime;
	public String repositionData;
	public byte reversalIndicator;
	public byte stepOutIndicator;
	
	public ACTExecutingBrokerScanRequest()
	{
		super(MT_TS_ACT_EXECUTING_BROKER_SCAN);
	}
	
	/**
	 * The value returned by the header fill is passed to the field-list overload as its starting
	 * position, so the scan fields follow the header in the buffer.
	 */
	public int fillRequest(byte[] buffer) throws FieldNotDefinedException, IllegalAccessException
	{
		int ii = super.fillRequest(buffer);
		
		return super.fillRequest(buffer, ii, defaultTradeEntryFields);
	}
	
	public IResponse parseResponse(byte[] buffer)
	{
		ACTExecutingBrokerScanResponse resp = new ACTExecutingBrokerScanResponse();
		resp.parseResponse(buffer);
		return resp;
	}
	
	/**
	 * moreIndicator is inherited from ScanRequest, so this list names it plus all 11 fields
	 * declared here, 12 in all.
	 */
	protected static final String[] defaultTradeEntryFields =
	{ "moreIndicator", "tradeReportStatus", "tradeReportByAgainstFlag", "startSecuritySymbol", "contraFirm", "tradeReportSide",
		"tradeReportACT", "tradeReportControlNumber", "tradeReportTime", "repositionData", "reversalIndicator", "stepOutIndicator" };
}
