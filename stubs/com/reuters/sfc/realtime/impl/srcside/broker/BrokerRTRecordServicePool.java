/*
 * Stand-in for Reuters SFC's BrokerRTRecordServicePool
 * (com.reuters.sfc.realtime.impl.srcside.broker): holds the services put in it. See
 * com.reuters.sfc.realtime.general.RTRecord.
 */
package com.reuters.sfc.realtime.impl.srcside.broker;

import com.reuters.broker.MessageBroker;
import com.reuters.sfc.realtime.general.RTRecordServicePool;
import com.reuters.utility.ObjectId;

import java.util.ArrayList;

public class BrokerRTRecordServicePool implements RTRecordServicePool
{
	private final ArrayList<BrokerRTRecordService> services = new ArrayList<BrokerRTRecordService>();

	public BrokerRTRecordServicePool(MessageBroker broker, ObjectId id, String name, int pendingLimit)
	{
	}

	public void enable()
	{
	}

	public synchronized void put(BrokerRTRecordService service)
	{
		services.add(service);
	}
}
