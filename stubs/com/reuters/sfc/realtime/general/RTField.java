/*
 * Stand-in for Reuters SFC's RTField (com.reuters.sfc.realtime.general): a named field of an
 * RTRecord whose value changes with the record's updates. See RTRecord.
 */
package com.reuters.sfc.realtime.general;

import java.util.ArrayList;

public class RTField
{
	private final String name;
	volatile String value;
	private final ArrayList<RTFieldClient> clients = new ArrayList<RTFieldClient>();

	RTField(String name)
	{
		this.name = name;
	}

	public String name()
	{
		return name;
	}

	public String string()
	{
		return value;
	}

	public synchronized void addClient(RTFieldClient client)
	{
		clients.add(client);
	}

	public synchronized void dropClient(RTFieldClient client)
	{
		clients.remove(client);
	}

	void fireUpdate()
	{
		RTFieldClient[] targets;
		synchronized (this) {
			targets = clients.toArray(new RTFieldClient[0]);
		}
		for (RTFieldClient client : targets) {
			client.processFieldUpdate(this);
		}
	}

	public String toString()
	{
		return name + "=" + value;
	}
}
