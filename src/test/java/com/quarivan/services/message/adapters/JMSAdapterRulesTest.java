/*
 * Runs adapter and rule tests against the broker and code base that JMSTestSupport starts from
 * JMSRules.xml. The message manager bound there is looked up once before any test and shared by
 * all of them. The tests cover field mapping in both directions, a receive that times out while a
 * listener is subscribed, a naflet whose initialisation fails, a QueryNaflet transaction traced
 * through its printed output, and a data object declared without a class.
 */
package com.quarivan.services.message.adapters;

import static org.junit.Assert.*;

import com.quarivan.examples.client.QueryNaflet;
import com.quarivan.examples.client.data.LastSaleDO;
import com.quarivan.message.MRL;
import com.quarivan.message.XMapMessage;
import com.quarivan.message.pubsub.Publisher;
import com.quarivan.message.pubsub.Subscriber;
import com.quarivan.message.query.XQuery;
import com.quarivan.naflet.INaflet;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;
import com.quarivan.services.message.DataObjectSchema;
import com.quarivan.services.message.IMessageAdapter;
import com.quarivan.services.message.MessageManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import javax.jms.MapMessage;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class JMSAdapterRulesTest
{
	/**
	 * Set in start before any test runs, and never replaced.
	 */
	static MessageManager messageManager;

	/** A naflet whose initialisation fails; it counts its initialisations. */
	public static class FailingNaflet implements INaflet
	{
		/**
		 * Static, so it counts every instance; the test expects exactly one after its startNaflets
		 * call.
		 */
		static int inits = 0;

		public boolean initNaflet(Properties properties)
		{
			inits++;
			// Returning false reports the failed initialisation.
			return false;
		}

		public void startNaflet()
		{
		}

		public void stopNaflet()
		{
		}
	}

	@BeforeClass
	public static void start() throws Exception
	{
		// The broker, code base and message manager are created once for the whole class and
		// stopped in stop.
		JMSTestSupport.start("JMSRules.xml");
		messageManager = (MessageManager) NamingService.getInitialContext().lookup(IServiceNames.SVC_MESSAGE_MANAGER);
	}

	@AfterClass
	public static void stop() throws Exception
	{
		JMSTestSupport.stop();
	}

	@Test(timeout = 10000)
	public void mappedFieldsAndDataObjectsBecomeJMSFields() throws Exception
	{
		// The mapping follows the MRL passed to each conversion, so this one adapter serves the
		// LAST_SALE context too.
		MRL mrl = messageManager.createMRL("MAPPED", "publish", (String) null);
		IMessageAdapter adapter = messageManager.getMessageAdapter(mrl);
		XMapMessage message = new XMapMessage();
		message.addValue("SecurityID", "SUNW");
		message.addValue("Price", "12.5");
		MapMessage jms = (MapMessage) adapter.convertToRawMessageType(mrl, message);
		assertEquals("SUNW", jms.getString("ISI"));
		assertEquals("12.5", jms.getString("LAST_SALE_PRICE"));
		// The mapped name replaces the original one rather than adding to it.
		assertFalse(jms.itemExists("SecurityID"));

		mrl = messageManager.createMRL("LAST_SALE", "publish", (String) null);
		LastSaleDO lastSale = new LastSaleDO();
		lastSale.setSecurityID("MSFT");
		lastSale.setPrice("30.1");
		jms = (MapMessage) adapter.convertToRawMessageType(mrl, lastSale);
		assertEquals("MSFT", jms.getString("ISI"));
		assertEquals("30.1", jms.getString("LAST_SALE_PRICE"));
		// Converting back maps ISI and LAST_SALE_PRICE onto the data object's fields.
		LastSaleDO back = (LastSaleDO) adapter.convertMessage(mrl, jms, null, false);
		assertEquals("MSFT", back.getSecurityID());
		assertEquals("30.1", back.getPrice());
	}

	@Test(timeout = 10000)
	public void receiveTimesOutWhileAQueueListenerIsSubscribed() throws Exception
	{
		// While a direct-dispatch listener is subscribed, a receive on EMPTY must still return
		// null after its 300 ms, and the transport must stay valid.
		new Subscriber(Subscriber.DISPATCH_DIRECT).subscribe("LISTENED");
		XQuery query = new XQuery();
		query.setContext("EMPTY");
		assertNull(query.receive(300));
		MRL mrl = messageManager.createMRL("EMPTY", "execute", (String) null);
		assertTrue(messageManager.getMessageAdapter(mrl).getTransportService().isValid());
	}

	@Test
	public void nafletWhoseInitFailsIsInitialisedOnce()
	{
		messageManager.startNaflets();
		assertEquals(1, FailingNaflet.inits);
	}

	@Test(timeout = 10000)
	public void queryNafletReceivesWithoutAUserTransaction() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes the naflet's output visible in the buffer as soon as it is printed.
		System.setOut(new PrintStream(printed, true));
		QueryNaflet naflet = new QueryNaflet();
		try {
			naflet.startNaflet();
			XMapMessage message = new XMapMessage();
			message.addValue("order", 42);
			new Publisher().publish("CONTEXT_QUERY", message);
			// The test's timeout bounds this wait, and the finally block restores System.out and
			// stops the naflet however the wait ends.
			while (!printed.toString().contains("TRANSACTION COMMITTED")) {
				Thread.sleep(50);
			}
		} finally {
			naflet.stopNaflet();
			System.setOut(out);
		}
	}

	@Test
	public void dataObjectWithoutClassNameIsRead() throws Exception
	{
		// The DataObject has no Class attribute; its field X maps to Y.
		String xml = "<DataObjects><DataObject Name='NoClass'><Field Name='X' DOName='Y'/></DataObject></DataObjects>";
		DataObjectSchema schema = new DataObjectSchema(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement(), null);
		DataObjectSchema.DataObjectPartition partition = schema.getDataObjectPartition("NoClass");
		assertEquals("Y", partition.getFieldPartitions()[0].getDOName());
		// With no class named, no data object can be created.
		assertNull(partition.createDataObject());
	}
}
