/*
 * Stand-in for the NASDAQ SDP access server and TX (transaction) server, which can't be had.
 * It speaks the framing com.quarivan.nasdaq.sdp writes and reads: a 4-digit lowercase hex length
 * counting the bytes after it (ETX included), the 4-byte message type, the body, ETX (3).
 *
 * Access port: logon 1101 |orgID|traderVic|password -> 1102 status |userID|token|TX port;
 *              logoff 1103 token -> 1104 status.
 * TX port:     sign-in 1001 token userID V| -> 1002 status; sign-out 1003 token -> 1004 status;
 *              register 2101 / deregister 2103 |token|txID| -> 2102 / 2104 |token|txID|result;
 *              error code query 2108 -> |txID|text; ACT trade entry 2301 and executing broker
 *              scan 2302 -> |txID|error count|result|field errors or sub-header and data.
 *              Signed-in connections get a heartbeat 1005 and the echoes are counted.
 * A frame whose length is wrong, a token that is not the connection's or an unknown type gets a
 * NACK 1006 with its reject code.
 *
 * Run: SDPServer orgID/traderVic/password ...  (-DsdpAccessPort=3000 -DsdpTXPort=3001)
 */
package com.quarivan.stubs.nasdaq;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimerTask;

public class SDPServer
{
	private static final int MAX_CONNECTIONS = 8;

	private static final String[] ENTRY_FIELDS = { "marketID", "tradeSide", "tradeVolume", "securitySymbol",
		"priceContractIndicator", "priceContractAmount", "tradeModifier", "tradePriceOverrideFlag", "tradeContraFirm",
		"tradeTime", "tradeAsOfFlag", "tradeClearingFlag", "tradeReportFlag", "tradeSpecialFlag",
		"tradeMarketMakerGiveUpFirmID", "tradeMarketMakerClearingNumber", "tradeOrderEntryGiveUpFirmID",
		"tradeOrderEntryClearingNumber", "branchSequenceNumber", "tradePrincipalAgencyFlag", "tradeMemo",
		"shortSaleIndicator", "formIndicator", "reversalFlag", "asOfDate", "contraBranchSequenceNumber" };

	private static final String[] SCAN_FIELDS = { "moreIndicator", "tradeReportStatus", "tradeReportByAgainstFlag",
		"startSecuritySymbol", "contraFirm", "tradeReportSide", "tradeReportACT", "tradeReportControlNumber",
		"tradeReportTime", "repositionData", "reversalIndicator", "stepOutIndicator" };

	private static final String[] ITEM_FIELDS = { "tradeControlNumber", "tradeReportStatus", "tradeVolume",
		"securitySymbol", "priceContractIndicator", "priceContractAmount", "tradeTime", "tradeBuyFirmID",
		"tradeBuyFirmEntry", "tradeBuyBreakFlag", "tradeBuyClearingNumber", "tradeBuyGiveUpFirmID",
		"tradeBuyReadyFlag", "buyShortSaleIndicator", "tradeSellFirmID", "tradeSellFirmEntry", "tradeSellBreakFlag",
		"tradeSellClearingNumber", "tradeSellGiveUpFirmID", "tradeSellReadyFlag", "shortSaleIndicator",
		"tradeAsOfFlag", "tradeClearingFlag", "tradeReportFlag", "tradeSpecialFlag", "marketID", "tradeOriginSystem",
		"tradeMatchControlNumber", "branchSequenceNumber", "tradePrincipalAgencyFlag", "tradeMemo",
		"noWasControlNumber", "noWasFlag", "responsibilityIndicatorFirmID", "tradeSide", "tradeModifier",
		"tradePriceFlag", "reversalFlag", "asOfDate", "contraBranchSequenceNumber" };

	/** Trade entry checks: field number (1-based), error code, text. */
	private static final String[][] ERRORS = { { "1", "1001", "MARKET ID MISSING" },
		{ "2", "1002", "TRADE SIDE MUST BE B OR S" }, { "3", "1003", "INVALID TRADE VOLUME" },
		{ "4", "1004", "INVALID SECURITY SYMBOL" }, { "6", "1005", "INVALID PRICE" },
		{ "10", "1006", "INVALID TRADE TIME" } };

	private ServerSocket accessServer;
	private ServerSocket txServer;
	private Map<String, String> passwords = new HashMap<String, String>();
	private Map<String, Logon> logons = new HashMap<String, Logon>();
	private List<Connection> connections = new ArrayList<Connection>();
	private List<Map<String, String>> trades = new ArrayList<Map<String, String>>();
	private java.util.Timer heartbeatTimer = new java.util.Timer("SDP heartbeat", true);
	private Random random = new Random();
	private int recordNumber = 0;
	private int heartbeatEchoes = 0;

	private static class Logon
	{
		String account, orgID, userID, token;
		int connections = 0;
	}

	public SDPServer(int accessPort, int txPort, long heartbeatMillis) throws IOException
	{
		accessServer = new ServerSocket(accessPort, 50, InetAddress.getLoopbackAddress());
		txServer = new ServerSocket(txPort, 50, InetAddress.getLoopbackAddress());
		accept(accessServer, true);
		accept(txServer, false);
		heartbeatTimer.schedule(new TimerTask() {
			public void run()
			{
				sendHeartbeats();
			}
		}, heartbeatMillis, heartbeatMillis);
	}

	public synchronized void addAccount(String orgID, String traderVic, String password)
	{
		passwords.put(orgID + "/" + traderVic, password);
	}

	public int getAccessPort()
	{
		return accessServer.getLocalPort();
	}

	public int getTXPort()
	{
		return txServer.getLocalPort();
	}

	public synchronized int getHeartbeatEchoes()
	{
		return heartbeatEchoes;
	}

	/** TX connections signed in now. */
	public synchronized int getSignedInConnections()
	{
		int count = 0;
		for (Connection c : connections) {
			if (c.token != null) count++;
		}
		return count;
	}

	public synchronized boolean isLoggedOn(String orgID, String traderVic)
	{
		for (Logon l : logons.values()) {
			if (l.account.equals(orgID + "/" + traderVic)) return true;
		}
		return false;
	}

	public void close() throws IOException
	{
		heartbeatTimer.cancel();
		accessServer.close();
		txServer.close();
		for (Connection c : new ArrayList<Connection>(connections)) {
			c.close();
		}
	}

	private void accept(final ServerSocket server, final boolean access)
	{
		new Thread("SDP accept " + server.getLocalPort()) {
			public void run()
			{
				try {
					while (true) {
						Connection c = new Connection(server.accept(), access);
						synchronized (SDPServer.this) {
							connections.add(c);
						}
						Thread t = new Thread(c, "SDP connection");
						t.setDaemon(true);
						t.start();
					}
				} catch (IOException ex) {
					// closed
				}
			}
		}.start();
	}

	private synchronized void sendHeartbeats()
	{
		for (Connection c : connections) {
			if (c.token != null) {
				try {
					c.write("1005");
				} catch (IOException ex) {
					// the connection's reader closes it
				}
			}
		}
	}

	/** Returns the reply body (type onwards, without length and ETX), or null for no reply. */
	private synchronized String handle(Connection c, String frame)
	{
		int declared;
		try {
			declared = Integer.parseInt(frame.substring(0, Math.min(4, frame.length())), 16);
		} catch (NumberFormatException ex) {
			declared = -1;
		}
		if (frame.length() < 9 || declared > frame.length() - 4) return "10062"; // too short
		if (declared < frame.length() - 4) return "10063"; // too long
		String type = frame.substring(4, 8);
		String rest = frame.substring(8, frame.length() - 1);
		if (c.access) {
			if (type.equals("1101")) return logon(c, rest.split("\\|", -1));
			if (type.equals("1103")) return logoff(c, rest);
			return "10065";
		}
		if (type.equals("1001")) return signIn(c, rest);
		if (type.equals("1003")) return signOut(c, rest);
		if (type.equals("1005")) {
			heartbeatEchoes++;
			return null;
		}
		String[] f = frame.substring(0, frame.length() - 1).split("\\|", -1);
		if (f.length < 3 || c.token == null || !c.token.equals(f[1])) return "10061"; // token invalid
		if (!logons.containsKey(c.token)) return "11048"; // the user logged off
		if (type.equals("2101") || type.equals("2103")) return register(c, type, f);
		if (type.equals("2108")) return type + "|" + f[2] + "|" + errorText(get(f, 4));
		if (type.equals("2301")) return tradeEntry(c, type, f);
		if (type.equals("2302")) return scan(c, type, f);
		return "10065"; // unknown message
	}

	private String logon(Connection c, String[] f)
	{
		if (f.length != 4) return "11024";
		String account = f[1] + "/" + f[2];
		String password = passwords.get(account);
		if (password == null) return "11022";
		if (!password.equals(f[3])) return "11021";
		for (Logon l : logons.values()) {
			if (l.account.equals(account)) return "11023";
		}
		Logon l = new Logon();
		l.account = account;
		l.orgID = f[1];
		l.userID = String.format("%-16.16s", f[1] + f[2]);
		do {
			l.token = Integer.toString(46656 + random.nextInt(1632960), 36).toUpperCase();
		} while (logons.containsKey(l.token));
		logons.put(l.token, l);
		c.logon = l;
		return "11020|" + l.userID + "|" + l.token + "|" + txServer.getLocalPort();
	}

	private String logoff(Connection c, String token)
	{
		Logon l = logons.get(token);
		if (l == null) return "11048";
		if (l != c.logon) return "11049";
		logons.remove(token);
		c.logon = null;
		return "11040";
	}

	private String signIn(Connection c, String body)
	{
		if (c.token != null || body.length() < 7 || !body.endsWith("V|")) return "10024";
		Logon l = logons.get(body.substring(0, 4));
		if (l == null || !l.userID.equals(body.substring(4, body.length() - 2))) return "10022";
		if (l.connections >= MAX_CONNECTIONS) return "10021";
		l.connections++;
		c.logon = l;
		c.token = l.token;
		return "10020";
	}

	private String signOut(Connection c, String token)
	{
		if (c.token == null || !c.token.equals(token)) return "10041";
		c.logon.connections--;
		c.token = null;
		c.closing = true;
		return "10040";
	}

	private String register(Connection c, String type, String[] f)
	{
		boolean reg = type.equals("2101");
		String code;
		if (f.length != 4) code = reg ? "06" : "05";
		else if (f[2].length() == 0) code = "10";
		else if (c.registered == reg) code = reg ? "01" : "03";
		else {
			code = "00";
			c.registered = reg;
		}
		return (reg ? "2102|" : "2104|") + f[1] + "|" + f[2] + "|" + code;
	}

	private String errorText(String code)
	{
		for (int i = 0; i < ERRORS.length; i++) {
			if (ERRORS[i][1].equals(code)) return ERRORS[i][2];
		}
		return "UNKNOWN ERROR CODE " + code;
	}

	private String tradeEntry(Connection c, String type, String[] f)
	{
		Map<String, String> t = fields(f, ENTRY_FIELDS);
		String[] checks = { t.get("marketID"), t.get("tradeSide"), t.get("tradeVolume"), t.get("securitySymbol"),
			t.get("priceContractAmount"), t.get("tradeTime") };
		String[] rules = { ".+", "[BS]", "0*[1-9][0-9]*", "[A-Z]{1,5}", "[0-9]*",
			"|([01][0-9]|2[0-3])[0-5][0-9][0-5][0-9]" };
		StringBuilder errors = new StringBuilder();
		int count = 0;
		for (int i = 0; i < rules.length; i++) {
			if (!checks[i].matches(rules[i])) {
				errors.append('|').append(ERRORS[i][0]).append('|').append(ERRORS[i][1]);
				count++;
			}
		}
		if (count > 0) return type + "|" + f[2] + "|" + count + "|1" + errors;

		// day of the year, an even digit for a buy and odd for a sell, record number
		String control = String.format("%03d%d%06d", Calendar.getInstance().get(Calendar.DAY_OF_YEAR),
			t.get("tradeSide").equals("B") ? 0 : 1, ++recordNumber);
		boolean buy = t.get("tradeSide").equals("B");
		t.put("tradeControlNumber", control);
		t.put("tradeReportStatus", "A");
		t.put("tradeBuyFirmID", buy ? c.logon.orgID : t.get("tradeContraFirm"));
		t.put("tradeSellFirmID", buy ? t.get("tradeContraFirm") : c.logon.orgID);
		t.put("orgID", c.logon.orgID);
		trades.add(t);
		return type + "|" + f[2] + "|0|0|" + subHeader(f) + "|" + control;
	}

	private String scan(Connection c, String type, String[] f)
	{
		Map<String, String> q = fields(f, SCAN_FIELDS);
		StringBuilder items = new StringBuilder();
		int count = 0;
		for (Map<String, String> t : trades) {
			if (t.get("orgID").equals(c.logon.orgID)
				&& t.get("securitySymbol").compareTo(q.get("startSecuritySymbol")) >= 0
				&& (q.get("tradeReportSide").length() == 0 || q.get("tradeReportSide").equals(t.get("tradeSide")))
				&& (q.get("contraFirm").length() == 0 || q.get("contraFirm").equals(t.get("tradeContraFirm")))) {
				for (int i = 0; i < ITEM_FIELDS.length; i++) {
					String value = t.get(ITEM_FIELDS[i]);
					items.append('|').append(value == null ? "" : value);
				}
				count++;
			}
		}
		return type + "|" + f[2] + "|0|0|" + subHeader(f) + "|N||" + c.logon.orgID + "|" + count + items;
	}

	/** Sub-header of a reply: the request's sub-ID, user data and version, the date and time. */
	private String subHeader(String[] f)
	{
		String now = new SimpleDateFormat("yyMMdd|HHmmss").format(new Date());
		return get(f, 4) + "|" + get(f, 5) + "||" + get(f, 7) + "|" + now;
	}

	/** The request fields after the sub-header (index 10 on), by name; unset (empty or 0) is "". */
	private static Map<String, String> fields(String[] f, String[] names)
	{
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < names.length; i++) {
			map.put(names[i], get(f, 10 + i).replace('\0', ' ').trim());
		}
		return map;
	}

	private static String get(String[] f, int i)
	{
		return i < f.length ? f[i] : "";
	}

	private class Connection implements Runnable
	{
		Socket socket;
		boolean access;
		Logon logon;
		String token;
		boolean registered = false;
		boolean closing = false;

		Connection(Socket socket, boolean access)
		{
			this.socket = socket;
			this.access = access;
		}

		public void run()
		{
			try {
				InputStream in = new BufferedInputStream(socket.getInputStream());
				StringBuilder frame = new StringBuilder();
				int b;
				while (!closing && (b = in.read()) != -1) {
					frame.append((char) b);
					if (b == 3) {
						String reply = handle(this, frame.toString());
						frame.setLength(0);
						if (reply != null) write(reply);
					}
				}
			} catch (IOException ex) {
				// connection lost
			}
			close();
		}

		synchronized void write(String body) throws IOException
		{
			String frame = String.format("%04x", body.length() + 1) + body + (char) 3;
			socket.getOutputStream().write(frame.getBytes(StandardCharsets.ISO_8859_1));
		}

		void close()
		{
			synchronized (SDPServer.this) {
				if (token != null) logon.connections--;
				// a logon ends with its access connection
				if (access && logon != null) logons.remove(logon.token);
				token = null;
				connections.remove(this);
			}
			try {
				socket.close();
			} catch (IOException ex) {
			}
		}
	}

	public static void main(String[] args) throws IOException
	{
		SDPServer server = new SDPServer(Integer.getInteger("sdpAccessPort", 3000),
			Integer.getInteger("sdpTXPort", 3001), 30000);
		for (int i = 0; i < args.length; i++) {
			String[] account = args[i].split("/");
			server.addAccount(account[0], account[1], account[2]);
		}
		System.out.println("SDP access server on 127.0.0.1:" + server.getAccessPort() + ", TX server on 127.0.0.1:"
			+ server.getTXPort() + ", " + args.length + " account(s)");
	}
}
