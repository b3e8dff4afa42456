/*
 * Checks the SS transport that TransportManager builds from protocol, host and port strings. A
 * subscriber receives only messages on its own subject and none after unsubscribing, and terminate
 * ends with the service reporting itself invalid.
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

public class SsTransportServiceTest
{
	@Test(timeout = 10000)
	public void subscribesAndPublishes() throws Exception
	{
		// The service and host form, as TransportManager builds it from "ss:talarian".
		ITransportService ss = TransportManager.createTransportService(ITransportProtocolNames.PROTOCOL_TALARIAN_SS, "localhost", "5101");
		// The service must report itself valid before any subscribe or publish call is made.
		assertTrue(ss.isValid());
		final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<String>();
		ss.subscribe("NAF.ORDER", new ITransportMessageListener() {
			public void messageReceived(String topic, String replyTopic, Object message)
			{
				received.add(topic + " " + message);
			}
		});
		Node order = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader("<order id=\"7\"><item qty=\"2\"/></order>"))).getDocumentElement();
		ss.publish("NAF.ORDER", order);
		// Nothing subscribes to NAF.OTHER; a delivery of it queued by the time of the 200 ms check
		// below would make that check fail.
		ss.publish("NAF.OTHER", order);
		assertEquals("NAF.ORDER {id=7, item={qty=2}}", received.poll(5, TimeUnit.SECONDS));

		ss.unsubscribe("NAF.ORDER");
		ss.publish("NAF.ORDER", order);
		// After unsubscribe the same publish yields nothing within 200 ms.
		assertNull(received.poll(200, TimeUnit.MILLISECONDS));
	}

	@Test(timeout = 10000)
	public void terminateReleasesTheConnection() throws Exception
	{
		ITransportService ss = TransportManager.createTransportService(ITransportProtocolNames.PROTOCOL_TALARIAN_SS, "localhost", "5101");
		Thread.sleep(200); // the session thread is waiting in mainLoop
		ss.terminate();
		// terminate can finish after it returns, so the loop polls isValid; the 10-second timeout
		// fails the test if the connection is never released.
		while (ss.isValid()) {
			Thread.sleep(50);
		}
	}
}
