/*
 * Stand-in for Reuters SFC's TimeSeriesServicePool (com.reuters.sfc.historical.general). See
 * TimeSeriesService.
 */
package com.reuters.sfc.historical.general;

public interface TimeSeriesServicePool
{
}
