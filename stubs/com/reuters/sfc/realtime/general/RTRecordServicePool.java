/*
 * Stand-in for Reuters SFC's RTRecordServicePool (com.reuters.sfc.realtime.general). See
 * RTRecord.
 */
package com.reuters.sfc.realtime.general;

public interface RTRecordServicePool
{
}
