/*
 * Checks RvTransportService5 publish, subscribe, request-reply and unsubscribe between two
 * instances, one built from a service and host string and one from a host and port. DOM elements
 * go out, and listeners receive them as maps of attributes and child elements.
 */
package com.quarivan.net.transport;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class RvTransportService5Test
{
	private static Node parse(String xml) throws Exception
	{
		// Returns the root element, which is what the publish and sendRequest calls are given.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	@Test(timeout = 10000)
	public void publishesListensAndAnswersARequest() throws Exception
	{
		final RvTransportService5 server = new RvTransportService5("7500", "localhost");
		RvTransportService5 client = new RvTransportService5("localhost", 7500);
		final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<String>();
		// The server answers each order with its status on the order's reply subject.
		server.subscribe("NAF.ORDER", new ITransportMessageListener() {
			public void messageReceived(String topic, String replyTopic, Object message)
			{
				received.add(topic + " " + message);
				try {
					// A plain publish arrives with no reply subject, so only the request further
					// down gets a status answer.
					if (replyTopic != null) {
						server.publish(replyTopic, parse("<status state=\"filled\"/>"));
					}
				} catch (Exception ex) {
					received.add(ex.toString());
				}
			}
		});
		client.publish("NAF.ORDER", parse("<order id=\"7\"><item qty=\"2\"/>text</order>"));
		// Attributes and the nested element become map entries; the text node "text" does not
		// appear.
		assertEquals("NAF.ORDER {id=7, item={qty=2}}", received.poll(5, TimeUnit.SECONDS));

		final LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<String>();
		client.sendRequest("NAF.ORDER", parse("<order id=\"8\"/>"), new ITransportMessageListener() {
			public void messageReceived(String topic, String replyTopic, Object message)
			{
				replies.add(message.toString());
			}
		});
		// The server listener sees the request first, and its published status then reaches the
		// client's request listener as a map.
		assertEquals("NAF.ORDER {id=8}", received.poll(5, TimeUnit.SECONDS));
		assertEquals("{state=filled}", replies.poll(5, TimeUnit.SECONDS));

		server.unsubscribe("NAF.ORDER");
		client.publish("NAF.ORDER", parse("<order id=\"9\"/>"));
		// Once the server has unsubscribed, no delivery may arrive within 200 ms.
		assertNull(received.poll(200, TimeUnit.MILLISECONDS));
	}
}
