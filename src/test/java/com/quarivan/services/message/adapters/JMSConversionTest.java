/*
 * Starts the broker and the JMSPubSub.xml configuration once for the class, then checks
 * conversions on the JMS path. Last sales published by another process arrive through a pre rule.
 * Nested map messages, XML elements and data objects each make the round trip, and an unknown
 * context is refused.
 */
package com.quarivan.services.message.adapters;

import static org.junit.Assert.*;

import com.quarivan.examples.client.data.LastSaleDO;
import com.quarivan.examples.client.rules.LastSalePreRule;
import com.quarivan.examples.server.LastSalePublisher;
import com.quarivan.message.Datum;
import com.quarivan.message.XMapMessage;
import com.quarivan.message.pubsub.ISubscriberListener;
import com.quarivan.message.pubsub.Publisher;
import com.quarivan.message.pubsub.Subscriber;
import com.quarivan.message.query.QueryException;
import com.quarivan.message.query.XQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Conversions on the JMS path and the business rules applied to them. */
public class JMSConversionTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		JMSTestSupport.start("JMSPubSub.xml");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		JMSTestSupport.stop();
	}

	@Test(timeout = 30000)
	public void lastSalesOfAnotherProcessArriveAsDataObjectsThroughThePreRule() throws Exception
	{
		// The publisher runs in its own JVM; JMSTestSupport.stop destroys it after the class.
		JMSTestSupport.spawn(LastSalePublisher.class.getName(), "100");
		// Synchronised, because the listener adds from the dispatch thread while the test thread
		// reads the size.
		final List<Object> received = Collections.synchronizedList(new ArrayList<Object>());
		Subscriber subscriber = new Subscriber(Subscriber.DISPATCH_DIRECT);
		subscriber.addSubscriberListener(new ISubscriberListener() {
			public void dataReceived(String contextGroupName, Object messageID, Object[] data)
			{
				received.addAll(java.util.Arrays.asList(data));
			}
		});
		// The pre rule is registered before subscribing, so it is in place when messages start to
		// arrive.
		subscriber.addPreRule("ORCL", "LAST_SALE_DO", new LastSalePreRule());
		subscriber.subscribe("ORCL", "LAST_SALE_DO", "SecurityID=ORCL");
		while (received.size() < 2) {
			Thread.sleep(20);
		}
		LastSaleDO sale = (LastSaleDO) received.get(1);
		assertEquals("ORCL", sale.getSecurityID());
		// The pre rule marks the price with the suffix " pre"; net change and tick arrive
		// unmarked.
		assertTrue(sale.getPrice(), sale.getPrice().matches("\\d+\\.\\d+ pre"));
		assertTrue(sale.getNetChange().matches("\\d+\\.\\d+"));
		assertTrue(sale.getTick().matches("\\d"));
	}

	@Test(timeout = 10000)
	public void nestedMapsTravelAsNestedMaps() throws Exception
	{
		XMapMessage inner = new XMapMessage();
		inner.addValue("qty", 5);
		XMapMessage middle = new XMapMessage();
		middle.addValue("side", "B");
		middle.addValue("fill", inner);
		XMapMessage order = new XMapMessage();
		order.addValue("id", "A1");
		order.addValue("leg", middle);
		// The order nests three levels deep: order, leg, fill.
		new Publisher().publish("NESTED", order);
		XQuery query = new XQuery();
		query.setContext("NESTED");
		XMapMessage back = (XMapMessage) query.receive(5000);
		assertEquals("A1", back.getValue("id"));
		// The nested map keeps its map type instead of being flattened.
		assertEquals(Datum.TYPE_MAP_MESSAGE, back.getDatum("leg").getType());
		XMapMessage leg = (XMapMessage) back.getValue("leg");
		assertEquals("B", leg.getValue("side"));
		// The quantity comes back as the Integer 5, not as text.
		assertEquals(5, ((XMapMessage) leg.getValue("fill")).getValue("qty"));
	}

	@Test(timeout = 10000)
	public void xmlTravelsAsTextAndComesBackAsANode() throws Exception
	{
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element trade = document.createElement("trade");
		trade.setAttribute("ISI", "MSFT");
		trade.appendChild(document.createElement("leg")).setTextContent("buy 100");
		XQuery query = new XQuery();
		query.setContext("XML");
		query.setMessage(trade);
		query.execute();
		// A receive with a message set sends it again as a request, so clearing it leaves receive
		// only waiting for the reply to execute.
		query.setMessage(null);
		Element back = (Element) query.receive(5000);
		assertEquals("trade", back.getNodeName());
		assertEquals("MSFT", back.getAttribute("ISI"));
		assertEquals("buy 100", back.getElementsByTagName("leg").item(0).getTextContent());
	}

	@Test(timeout = 10000)
	public void receivedDataObjectsGoThroughTheirBusinessRule() throws Exception
	{
		LastSaleDO sale = new LastSaleDO();
		sale.setSecurityID("SUNW");
		sale.setPrice("12.5");
		XQuery query = new XQuery();
		query.setContext("PRICES");
		query.setMessage(sale);
		query.execute();
		query.setMessage(null);
		LastSaleDO back = (LastSaleDO) query.receive(5000);
		assertEquals("SUNW", back.getSecurityID());
		// The receive-side business rule adds " post" to the price.
		assertEquals("12.5 post", back.getPrice());
	}

	@Test
	public void anUnknownContextIsRefused()
	{
		XQuery query = new XQuery();
		query.setContext("NO_SUCH_CONTEXT");
		try {
			query.receive(100);
			fail();
		} catch (QueryException ex) {
			// The refusal names the unknown context in its message.
			assertTrue(ex.getMessage(), ex.getMessage().contains("invalid context, NO_SUCH_CONTEXT"));
		}
	}
}
