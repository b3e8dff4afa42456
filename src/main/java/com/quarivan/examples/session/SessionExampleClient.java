package com.quarivan.examples.session;

import com.quarivan.message.XMapMessage;
import com.quarivan.naflet.session.client.AbstractSessionClient;
import com.quarivan.naflet.session.client.AsynchEvent;
import com.quarivan.naflet.session.client.IAsynchListener;
import com.quarivan.naflet.session.client.ISessionListener;
import com.quarivan.naflet.session.client.SessionEvent;
import com.quarivan.services.NamingService;

import java.net.URL;

/**
 * The example session client: it opens a session with a user name and password, sends the commands
 * given as arguments (synchronously, or with -a on the asynchronous outbox; -w waits), prints the
 * replies and closes the session. The contexts come from etc/SessionClient.xml.
 */
public class SessionExampleClient extends AbstractSessionClient implements IAsynchListener, ISessionListener
{
	private int asynchReplyCount = 0;

	public SessionExampleClient()
	{
		addAsynchListener(this);
		addSessionListener(this);
	}

	/**
	 * Opens a session; the reply tells whether the server accepted it.
	 */
	public XMapMessage openSession(String userName, String password) throws Exception
	{
		return initSession(userName, password);
	}

	public synchronized void asynchEventReceived(AsynchEvent e)
	{
		// A dispatcher whose inbox was removed (a session reset) ends with a null message.
		if (e.getMessage() == null) {
			return;
		}
		print("asynch reply", e.getMessage());
		asynchReplyCount++;
		notifyAll();
	}

	public void sessionEventReceived(SessionEvent e)
	{
		System.out.println("session event " + e.getID() + ": the server answers again.");
	}

	/**
	 * Waits until count asynchronous replies have come, at most the request timeout.
	 */
	public synchronized boolean waitForAsynchReplies(int count) throws InterruptedException
	{
		long end = System.currentTimeMillis() + getRequestTimeoutInterval();
		for (long left = end - System.currentTimeMillis(); asynchReplyCount < count && left > 0; left = end - System.currentTimeMillis()) {
			wait(left);
		}
		return asynchReplyCount >= count;
	}

	static void print(String title, XMapMessage message)
	{
		if (message == null) {
			System.out.println(title + ": no reply within the request timeout.");
			return;
		}
		System.out.println(title + ": COMMAND=" + message.getValue("COMMAND") + " IS_OK=" + message.getValue("IS_OK")
				+ " STATUS=" + message.getValue("STATUS") + " STATUS_DESCRIPTION=" + message.getValue("STATUS_DESCRIPTION")
				+ " SESSION_ID=" + message.getValue("SESSION_ID") + " TEXT=" + message.getValue("TEXT"));
	}

	private static void usage()
	{
		System.out.println("Usage: java -DcodeBaseURL=<spec> SessionExampleClient <user> <password> [[-a] <command> | -w <seconds> ...]");
		System.out.println("       Example: java -DcodeBaseURL=file:/c:/naf/ SessionExampleClient guest guest echoMessage -a echoOnAsynchOubox");
	}

	public static void main(String[] args)
	{
		String spec = System.getProperty("codeBaseURL");
		if (spec == null || args.length < 2) {
			usage();
			System.exit(1);
		}
		try {
			NamingService.bindMessageManager(new URL(new URL(spec), "etc/SessionClient.xml"));
			SessionExampleClient client = new SessionExampleClient();
			XMapMessage reply = client.openSession(args[0], args[1]);
			print("session", reply);
			if (!Boolean.TRUE.equals(reply.getValue("IS_OK"))) {
				System.exit(1);
			}
			// Each -a command is answered on the asynchronous outbox; echoLater answers there too.
			int asynchReplies = 0;
			for (int i = 2; i < args.length; i++) {
				// -w stays in the session that many seconds; the client pings the server meanwhile.
				if (args[i].equals("-w") && i + 1 < args.length) {
					Thread.sleep(Long.parseLong(args[++i]) * 1000);
					continue;
				}
				// closeSession closes the client's session: the ping stops and later commands are refused.
				if (args[i].equals("closeSession")) {
					client.closeSession();
					System.out.println("closeSession: the session is closed.");
					continue;
				}
				boolean asynch = args[i].equals("-a") && i + 1 < args.length;
				if (asynch) {
					i++;
					asynchReplies++;
				}
				if (args[i].equals("echoLater")) {
					asynchReplies++;
				}
				XMapMessage message = new XMapMessage();
				message.addValue("COMMAND", args[i]);
				message.addValue("TEXT", "Hello from " + args[0]);
				if (asynch) {
					client.sendAsynchMessage(message);
				} else {
					print(args[i], (XMapMessage) client.sendMessage(message));
				}
			}
			if (!client.waitForAsynchReplies(asynchReplies)) {
				System.out.println("Not all asynchronous replies came within the request timeout.");
			}
			client.closeSession();
			System.out.println("Session closed.");
		} catch (Exception ex) {
			ex.printStackTrace();
			System.exit(1);
		}
		System.exit(0);
	}
}
