/*
 * Stand-in for Reuters SFC's TimeSeriesService (com.reuters.sfc.historical.general), which can't
 * be had. No time series data here: only the members the project calls.
 */
package com.reuters.sfc.historical.general;

public interface TimeSeriesService
{
}
