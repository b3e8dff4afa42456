/*
 * Stand-in for Reuters SFC's BrokerTimeSeriesService
 * (com.reuters.sfc.historical.impl.srcside.broker). See
 * com.reuters.sfc.historical.general.TimeSeriesService.
 */
package com.reuters.sfc.historical.impl.srcside.broker;

import com.reuters.sfc.historical.general.TimeSeriesService;
import com.reuters.utility.ObjectId;

public class BrokerTimeSeriesService implements TimeSeriesService
{
	public BrokerTimeSeriesService(ObjectId id, String name, String host, int port)
	{
	}

	public void enable()
	{
	}
}
