/*
 * Stand-in for Reuters SFC's BrokerTimeSeriesServicePool
 * (com.reuters.sfc.historical.impl.srcside.broker): holds its clients. See
 * com.reuters.sfc.historical.general.TimeSeriesService.
 */
package com.reuters.sfc.historical.impl.srcside.broker;

import com.reuters.broker.MessageBroker;
import com.reuters.sfc.historical.general.TimeSeriesServicePool;
import com.reuters.sfc.historical.general.TimeSeriesServicePoolClient;
import com.reuters.utility.ObjectId;

import java.util.ArrayList;

public class BrokerTimeSeriesServicePool implements TimeSeriesServicePool
{
	private final ArrayList<TimeSeriesServicePoolClient> clients = new ArrayList<TimeSeriesServicePoolClient>();

	public BrokerTimeSeriesServicePool(MessageBroker broker, ObjectId id, String name, int pendingLimit)
	{
	}

	public void enable()
	{
	}

	public synchronized void addClient(TimeSeriesServicePoolClient client)
	{
		clients.add(client);
	}
}
