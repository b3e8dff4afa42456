/*
 * Stand-in for the NASDAQ ACT CTCI server, which can't be had. It reads the fixed-layout records
 * com.quarivan.net.transport.nasdaq.ctci.ACTSession writes: a 2-digit decimal length counting the
 * whole record, a 2-character type, the fields and the "UU" sentinel.
 *
 * Login record (type 10): time HHMMSS plus hundredths (8), acknowledge flag (1), server name (3),
 * destination (10), flags (64), sentinel. The reply is type 11 (accepted) or 12 (rejected) with the
 * server's time, the server name and destination echoed, a reason ('0' accepted, '1' length field
 * wrong, '2' time wrong, '3' not the login layout) and the sentinel. After an accepted login a
 * heartbeat record (type 20, time, sentinel) is sent at each interval.
 *
 * Run: ACTServer  (-DactPort=50221)
 */
package com.quarivan.stubs.nasdaq;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

public class ACTServer
{
	private ServerSocket server;
	private long heartbeatMillis;
	private java.util.Timer heartbeatTimer = new java.util.Timer("ACT heartbeat", true);
	private List<Socket> sockets = new ArrayList<Socket>();
	private int logins = 0;

	public ACTServer(int port, long heartbeatMillis) throws IOException
	{
		this.heartbeatMillis = heartbeatMillis;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread("ACT accept " + server.getLocalPort()) {
			public void run()
			{
				try {
					while (true) {
						final Socket socket = server.accept();
						synchronized (ACTServer.this) {
							sockets.add(socket);
						}
						Thread t = new Thread("ACT connection") {
							public void run()
							{
								serve(socket);
							}
						};
						t.setDaemon(true);
						t.start();
					}
				} catch (IOException ex) {
					// closed
				}
			}
		}.start();
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	/** Logins accepted so far. */
	public synchronized int getLogins()
	{
		return logins;
	}

	public synchronized void close() throws IOException
	{
		heartbeatTimer.cancel();
		server.close();
		for (Socket socket : sockets) {
			socket.close();
		}
	}

	private void serve(final Socket socket)
	{
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			StringBuilder record = new StringBuilder();
			int b;
			while ((b = in.read()) != -1) {
				record.append((char) b);
				int n = record.length();
				if (n >= 2 && record.charAt(n - 1) == 'U' && record.charAt(n - 2) == 'U') {
					String r = record.toString();
					record.setLength(0);
					if (!r.startsWith("10", 2)) continue;
					char reason = login(r);
					if (reason == '0') {
						synchronized (this) {
							logins++;
						}
					}
					write(socket, (reason == '0' ? "11" : "12") + time() + field(r, 13, 16) + field(r, 16, 26) + reason);
					if (reason == '0') {
						heartbeatTimer.schedule(new TimerTask() {
							public void run()
							{
								try {
									write(socket, "20" + time());
								} catch (IOException ex) {
									cancel();
								}
							}
						}, heartbeatMillis, heartbeatMillis);
					}
				}
			}
		} catch (IOException ex) {
			// connection lost
		}
		try {
			socket.close();
		} catch (IOException ex) {
		}
	}

	/** Checks a login record; returns the reason code. */
	private static char login(String r)
	{
		if (!r.substring(0, 2).equals(String.format("%02d", r.length()))) return '1';
		if (r.length() != 92) return '3';
		if (!r.substring(4, 12).matches("([01][0-9]|2[0-3])[0-5][0-9][0-5][0-9][0-9][0-9]")) return '2';
		return '0';
	}

	private static String field(String r, int from, int to)
	{
		return String.format("%-" + (to - from) + "s", r.substring(Math.min(from, r.length()), Math.min(to, r.length())));
	}

	private static String time()
	{
		String t = new SimpleDateFormat("HHmmssSSS").format(new Date());
		return t.substring(0, 8);
	}

	private static synchronized void write(Socket socket, String body) throws IOException
	{
		String record = String.format("%02d", body.length() + 4) + body + "UU";
		socket.getOutputStream().write(record.getBytes("ISO-8859-1"));
	}

	public static void main(String[] args) throws IOException
	{
		ACTServer server = new ACTServer(Integer.getInteger("actPort", 50221), 10000);
		System.out.println("ACT CTCI stand-in on 127.0.0.1:" + server.getPort());
	}
}
