/*
 * Stand-in for Reuters SFC's RTRecordClient (com.reuters.sfc.realtime.general). See RTRecord.
 */
package com.reuters.sfc.realtime.general;

public interface RTRecordClient
{
	void processRecordSync(RTRecord record);
	void processRecordStale(RTRecord record);
	void processRecordNotStale(RTRecord record);
	void processRecordInactive(RTRecord record);
	void processUpdate(RTRecord record, int fieldIdx);
	void processRecordInfo(RTRecord record);
	void processUpdateComplete(RTRecord record);
	void processRecordResync(RTRecord record);
	void processResyncComplete(RTRecord record);
}
