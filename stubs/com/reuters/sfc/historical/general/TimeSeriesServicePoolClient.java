/*
 * Stand-in for Reuters SFC's TimeSeriesServicePoolClient (com.reuters.sfc.historical.general).
 * See TimeSeriesService.
 */
package com.reuters.sfc.historical.general;

public interface TimeSeriesServicePoolClient
{
	void processTimeSeriesServiceAdd(TimeSeriesServicePool pool, TimeSeriesService service);
	void processTimeSeriesServiceDrop(TimeSeriesServicePool pool, TimeSeriesService service);
}
