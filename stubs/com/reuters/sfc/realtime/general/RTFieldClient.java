/*
 * Stand-in for Reuters SFC's RTFieldClient (com.reuters.sfc.realtime.general). See RTRecord.
 */
package com.reuters.sfc.realtime.general;

public interface RTFieldClient
{
	void processFieldUpdate(RTField field);
}
