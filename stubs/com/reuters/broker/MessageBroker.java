/*
 * Stand-in for Reuters' MessageBroker (com.reuters.broker), which can't be had. Its thread feeds
 * the process's records (com.reuters.sfc.realtime.general.RTRecord) from the data file named by
 * the system property reuters.sfc.data, one line every reuters.sfc.interval milliseconds
 * (default 500); blank lines and lines starting with '#' are skipped. Without the property it
 * feeds nothing and the data come from RTRecord.update calls.
 */
package com.reuters.broker;

import com.reuters.sfc.realtime.general.RTRecord;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MessageBroker implements Runnable
{
	public MessageBroker(String host, int port)
	{
	}

	public void run()
	{
		String file = System.getProperty("reuters.sfc.data");
		if (file == null) {
			return;
		}
		long interval = Long.getLong("reuters.sfc.interval", 500);
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				line = line.trim();
				if (line.length() > 0 && !line.startsWith("#")) {
					Thread.sleep(interval);
					RTRecord.update(line);
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (InterruptedException ex) {
			// stopped
		}
	}
}
