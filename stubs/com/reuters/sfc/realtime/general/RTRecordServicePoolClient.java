/*
 * Stand-in for Reuters SFC's RTRecordServicePoolClient (com.reuters.sfc.realtime.general). See
 * RTRecord.
 */
package com.reuters.sfc.realtime.general;

public interface RTRecordServicePoolClient
{
	void processRTRecordServiceAdd(RTRecordServicePool pool, RTRecordService service);
	void processRTRecordServiceDrop(RTRecordServicePool pool, RTRecordService service);
}
