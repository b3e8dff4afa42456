/*
 * Stand-in for Reuters SFC's RTRecordService (com.reuters.sfc.realtime.general). See RTRecord.
 */
package com.reuters.sfc.realtime.general;

public interface RTRecordService
{
	RTRecord rtRecord(String symbol);
}
