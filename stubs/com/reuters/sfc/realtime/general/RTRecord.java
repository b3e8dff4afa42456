/*
 * Stand-in for Reuters SFC's real-time record (com.reuters.sfc.realtime.general.RTRecord), which
 * can't be had. The records of all brokers and services live in the process and come from data
 * handed to update(line) (MessageBroker replays a data file through it). A line reads
 * "SYMBOL NAME=VALUE NAME=VALUE ...": the first line of a symbol is its image (clients get
 * processRecordSync), later ones update fields (field clients get processFieldUpdate, record
 * clients processUpdate per field and then processUpdateComplete). Only the members the project
 * calls.
 */
package com.reuters.sfc.realtime.general;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public class RTRecord
{
	private static final HashMap<String, RTRecord> records = new HashMap<String, RTRecord>();

	private final String symbol;
	private final Vector<RTField> fields = new Vector<RTField>();
	private final ArrayList<RTRecordClient> clients = new ArrayList<RTRecordClient>();

	private RTRecord(String symbol)
	{
		this.symbol = symbol;
	}

	/**
	 * The record of a symbol; one without data yet until its image arrives.
	 */
	public static RTRecord forSymbol(String symbol)
	{
		synchronized (records) {
			RTRecord record = records.get(symbol);
			if (record == null) {
				record = new RTRecord(symbol);
				records.put(symbol, record);
			}
			return record;
		}
	}

	/**
	 * Applies one data line, "SYMBOL NAME=VALUE ...", and tells the clients.
	 */
	public static void update(String line)
	{
		StringTokenizer st = new StringTokenizer(line);
		if (!st.hasMoreTokens()) {
			return;
		}
		RTRecord record = forSymbol(st.nextToken());
		synchronized (record) {
			boolean image = record.fields.isEmpty();
			ArrayList<RTField> changed = new ArrayList<RTField>();
			while (st.hasMoreTokens()) {
				String pair = st.nextToken();
				int eq = pair.indexOf('=');
				if (eq <= 0) {
					throw new IllegalArgumentException("Not NAME=VALUE: " + pair);
				}
				RTField field = record.fieldByName(pair.substring(0, eq));
				if (field == null) {
					field = new RTField(pair.substring(0, eq));
					record.fields.add(field);
				}
				field.value = pair.substring(eq + 1);
				changed.add(field);
			}
			RTRecordClient[] clients = record.clients.toArray(new RTRecordClient[0]);
			if (image) {
				for (RTRecordClient client : clients) {
					client.processRecordSync(record);
				}
				return;
			}
			for (RTField field : changed) {
				field.fireUpdate();
				for (RTRecordClient client : clients) {
					client.processUpdate(record, record.fields.indexOf(field));
				}
			}
			for (RTRecordClient client : clients) {
				client.processUpdateComplete(record);
			}
		}
	}

	public String symbol()
	{
		return symbol;
	}

	/** A requested record is active; the source knows every symbol. */
	public boolean active()
	{
		return true;
	}

	public synchronized boolean hasData()
	{
		return !fields.isEmpty();
	}

	/** Stale until its image arrives. */
	public boolean stale()
	{
		return !hasData();
	}

	public synchronized void addClient(RTRecordClient client)
	{
		clients.add(client);
	}

	public synchronized void dropClient(RTRecordClient client)
	{
		clients.remove(client);
	}

	public synchronized Enumeration elements()
	{
		return new Vector<RTField>(fields).elements();
	}

	public synchronized RTField fieldByName(String name)
	{
		for (RTField field : fields) {
			if (field.name().equals(name)) {
				return field;
			}
		}
		return null;
	}
}
