/*
 * Subscribes with the names EchoServer and ECHO, and for each query message delivered, prints it
 * and executes it through one shared XQuery whose context is ECHO, replying on that message's own
 * reply topic. main requires the codeBaseURL system property and exits with usage text without it.
 * It then binds the message manager from etc/NAFDemo.xml relative to that URL and binds the
 * command space, exiting on any failure, before it constructs and starts the server. The thread
 * itself only sleeps in an endless loop, while all the work runs in the subscriber callback.
 */
package com.quarivan.examples.server;

import com.quarivan.message.XQueryMessage;
import com.quarivan.message.pubsub.ISubscriber;
import com.quarivan.message.pubsub.ISubscriberListener;
import com.quarivan.message.pubsub.Subscriber;
import com.quarivan.message.query.XQuery;
import com.quarivan.services.NamingService;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

public class EchoServer extends Thread
{
	ISubscriber subscriber;
	XQuery query;
	static URL codeBaseURL;

	public EchoServer()
	{
		subscriber = new Subscriber();
		// The anonymous listener forwards every delivery to this_dataReceived.
		subscriber.addSubscriberListener(new ISubscriberListener() {
			public void dataReceived(String messageGroupID, Object messageID,
					Object[] messages)
			{
				this_dataReceived(messageGroupID, messageID, messages);
			}
		});
		subscriber.subscribe("EchoServer", "ECHO");
		query = new XQuery();
		// The context is set once here; each message later changes only the reply topic and
		// message of this same query object.
		query.setContext("ECHO");
	}
	
	/**
	 * Appends ".1", ".2" and ".3" to the local host address; if the host cannot be resolved the
	 * result is "localhost.1", "localhost.2", "localhost.3".
	 */
	public static String[] getNodeIDs()
	{
		String hostAddr;
		try
		{
			hostAddr = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException ex)
		{
			hostAddr = "localhost";
		}
		String[] nodeIDs = {
			hostAddr + ".1",
			hostAddr + ".2",
			hostAddr + ".3"
		};
		return nodeIDs;
	}
	

	private void this_dataReceived(String messageGroupID, Object messageID,
			Object[] messages)
	{
		System.out.println("Query message received");
		System.out.println("======================");
		for (int i = 0; i < messages.length; i++)
		{
			// The cast sits outside the try, so a message of another type throws out of the loop
			// and the remaining messages in the batch are skipped.
			XQueryMessage message = (XQueryMessage) messages[i];
			message.dump();
			// The reply topic is set before execute, so each reply goes to the topic carried by
			// the message being echoed.
			query.setReplyTopic(message.getReplyTopic());
			try
			{
				query.setMessage(message);
				query.execute();
			} catch (Exception ex)
			{
				// A failed execution is only printed, and the loop goes on to the next message.
				ex.printStackTrace();
			}
		}
		System.out.println("-----------------------------");
	}

	public void run()
	{
		while (true)
		{
			try
			{
				sleep(1000);
			} catch (InterruptedException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	private static void usage()
	{
		System.out.println("Usage: java -D<codeBaseURL=spec> " + "ReplyServer");
		System.out
				.println("       Example: java -DcodeBaseURL=file:/c:/naf/bin/ "
						+ "EchoServer");
	}

	public static void main(String[] args)
	{
		String spec = System.getProperty("codeBaseURL");
		if (spec == null)
		{
			usage();
			System.exit(1);
		}

		// Binding comes before the server is built, so the Subscriber and XQuery are created only
		// after the message manager and command space are bound.
		try
		{
			codeBaseURL = new URL(spec);
			NamingService.bindMessageManager(new URL(codeBaseURL,
					"etc/NAFDemo.xml"));
			NamingService.bindCommandSpace();
		} catch (Exception ex)
		{
			ex.printStackTrace();
			System.exit(1);
		}

		EchoServer server = new EchoServer();
		server.start();
	}
}
