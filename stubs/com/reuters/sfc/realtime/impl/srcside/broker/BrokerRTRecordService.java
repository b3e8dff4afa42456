/*
 * Stand-in for Reuters SFC's BrokerRTRecordService
 * (com.reuters.sfc.realtime.impl.srcside.broker): hands out the process's records. See
 * com.reuters.sfc.realtime.general.RTRecord.
 */
package com.reuters.sfc.realtime.impl.srcside.broker;

import com.reuters.broker.MessageBroker;
import com.reuters.sfc.realtime.general.RTRecord;
import com.reuters.sfc.realtime.general.RTRecordService;
import com.reuters.utility.ObjectId;

public class BrokerRTRecordService implements RTRecordService
{
	public BrokerRTRecordService(ObjectId id, String name, MessageBroker broker, int pendingLimit)
	{
	}

	public RTRecord rtRecord(String symbol)
	{
		return RTRecord.forSymbol(symbol);
	}
}
