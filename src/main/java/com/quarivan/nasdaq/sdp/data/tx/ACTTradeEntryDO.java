package com.quarivan.nasdaq.sdp.data.tx;

import com.quarivan.nasdaq.sdp.IMessageConstants;
import com.quarivan.nasdaq.sdp.MessageUtil;
import com.quarivan.nasdaq.sdp.data.FieldNotDefinedException;
import com.quarivan.nasdaq.sdp.data.IRequest;
import com.quarivan.nasdaq.sdp.data.IResponse;

import java.util.HashMap;

public class ACTTradeEntryDO implements IMessageConstants, IRequest
{
	public static class Request extends TXRequestSubHeader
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
		public byte tradePrincipalAgencyFlag;
    public String tradeMemo;
		public byte shortSaleInidcator;
		public byte formIndicator;

		Request()
		{
			super(MT_TS_ACT_TRADE_ENTRY);

			introspect();
		}
		public IResponse parseResponse(byte[] buffer)
		{
			return null;
		}
		public int fillRequest(byte[] buffer) throws FieldNotDefinedException, IllegalAccessException
		{
			int ii = super.fillRequest(buffer);
			
			return super.fillRequest(buffer, ii, defaultTradeEntryFields);
		}
	
		public int fillRequest(byte[] buffer, byte[] routeCode, byte[] transactionType, byte messageSubID, byte[] userDataArea,
								byte[] version, byte[] datetime) throws FieldNotDefinedException, IllegalAccessException
		{
			int offset = super.fillRequestHeader(buffer, routeCode, transactionType, messageSubID, userDataArea, version, datetime);
			return fillRequest(buffer, offset);
		}
		public int fillRequest(byte[] buffer, int offset) throws FieldNotDefinedException, IllegalAccessException
		{
			return super.fillRequest(buffer, offset, defaultTradeEntryFields);
		}
		protected static final String[] defaultTradeEntryFields =
			{ "marketID", "tradeSide", "tradeVolume", "securitySymbol", "priceContractIndicator", "priceContractAmount",
				"tradeModifier", "tradePriceOverrideFlag", "tradeContraFirm", "tradeTime", "tradeAsOfFlag",
				"tradeClearingFlag", "tradeReportFlag", "tradeSpecialFlag", "tradeMarketMakerGiveUpFirmID",
				"tradeMarketMakerClearingNumber", "tradeOrderEntryGiveUpFirmID", "tradeOrderEntryClearingNumber",
				"branchSequenceNumber", "tradePrincipalAgencyFlag", "tradeMemo", "shortSaleInidcator", "formIndicator" };
	
		protected Class introspectedClass;
		protected HashMap fieldMap;
	}
	
	public static class Response extends TXResponseSubHeader
	{
		public byte[] tradeControlNumber;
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
	
	public Request request;
	public Response reply;
	
	public ACTTradeEntryDO()
	{
		request = new Request();
		reply = new Response();
	}
	
	public int fillRequest(byte[] buffer) throws FieldNotDefinedException, IllegalAccessException
	{
		return request.fillRequest(buffer);
	}
	
	public IResponse parseResponse(byte[] buffer)
	{
		reply.parseResponse(buffer);
		return reply;
	}
	
	public static void main(String[] args)
	{
		byte[] buffer = new byte[2048];

		// fill an entry with data
		ACTTradeEntryDO formTEntry = new ACTTradeEntryDO();
		
		formTEntry.request.token = new byte[] { };
		formTEntry.request.transactionID = new byte[] { };
		formTEntry.request.messageSubID = 'U';
		formTEntry.request.userDataArea = new byte[] { };
		formTEntry.request.versionNumber = new byte[] {'0', '2'};
    formTEntry.request.datetime = MessageUtil.getDateTime();
		formTEntry.request.marketID = 'U';
		formTEntry.request.tradeSide = 'B';
		formTEntry.request.tradeVolume = "1000";
		formTEntry.request.securitySymbol = "SUNW";
		formTEntry.request.priceContractIndicator = 'P';
		formTEntry.request.priceContractAmount = "";
		formTEntry.request.tradeModifier = "";
		formTEntry.request.tradePriceOverrideFlag = 'O';
		formTEntry.request.tradeContraFirm = "    ";
		formTEntry.request.tradeTime = "";
		formTEntry.request.tradeAsOfFlag = 'Y';
		formTEntry.request.tradeClearingFlag = 'N';
		formTEntry.request.tradeReportFlag = 'N';
		formTEntry.request.tradeSpecialFlag = 1;
		formTEntry.request.tradeMarketMakerGiveUpFirmID = "";
		formTEntry.request.tradeMarketMakerClearingNumber = "";
		formTEntry.request.tradeOrderEntryGiveUpFirmID = "";
		formTEntry.request.tradeOrderEntryClearingNumber = "";
		formTEntry.request.branchSequenceNumber = "";
		formTEntry.request.tradePrincipalAgencyFlag = 'P';
		formTEntry.request.tradeMemo = "";
		formTEntry.request.shortSaleInidcator = 1;
		formTEntry.request.formIndicator = 0;
				
		int size = 0;
		try
		{
			size = formTEntry.fillRequest(buffer);
			System.out.println(new String(buffer, 0, size));
		}
		catch (Exception ee)
		{
			ee.printStackTrace();
		}
		
		// create a fake response buffer
		byte[] replyBuffer = new byte[2048];
		// type, transaction ID, error count, result code, sub-header, trade control number
		String replyString = "2301||0|0|U|||02|050315|100000|0740000123\u0003";
		byte[] sampleBuffer = replyString.getBytes();

		int ii = 4;
		System.arraycopy(sampleBuffer, 0, replyBuffer, ii, sampleBuffer.length);
		
		TXRequestHeader.fillMessageLenPrefix(replyBuffer, sampleBuffer.length);
	
		formTEntry.reply.parseResponse(replyBuffer);
		System.out.println(formTEntry.reply + ", tradeControlNumber = " + new String(formTEntry.reply.tradeControlNumber)
			+ ", tradeSide = " + (char) formTEntry.reply.tradeSide);
	}

	/**
	* @see IRequest#setUserData(Object)
	*/
	public void setUserData(Object data)
	{
	}

	/**
	* @see IRequest#getUserData()
	*/
	public Object getUserData()
	{
		return null;
	}

}
