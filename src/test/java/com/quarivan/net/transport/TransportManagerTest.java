/*
 * Checks how TransportManager maps protocol names to transport classes, and runs a Rendezvous
 * publish/subscribe and a request that nobody answers. The RVD and RVA protocols both give
 * RvTransportService, and the other supported protocols give their own classes. An unsupported
 * protocol is rejected with a TransportException whose message starts with the protocol string.
 * Published XMapMessages reach the listener as TibrvMsg objects, and convertMessage turns them
 * back into an XMapMessage with nested maps kept.
 */
package com.quarivan.net.transport;

import static org.junit.Assert.*;

import com.quarivan.message.MRL;
import com.quarivan.message.XMapMessage;
import com.tibco.tibrv.TibrvMsg;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TransportManagerTest
{
	@Test
	public void createsEachTransportFromItsProtocol() throws Exception
	{
		assertTrue(TransportManager.createTransportService(new MRL(ITransportProtocolNames.PROTOCOL_TIBCO_RVD + "://localhost:7500")) instanceof RvTransportService);
		assertTrue(TransportManager.createTransportService(new MRL(ITransportProtocolNames.PROTOCOL_TIBCO_RVA + "://localhost:7600")) instanceof RvTransportService);
		assertTrue(TransportManager.createTransportService(new MRL(ITransportProtocolNames.PROTOCOL_TALARIAN_SS + "://localhost:5101")) instanceof SsTransportService);
		assertTrue(TransportManager.createTransportService(new MRL(ITransportProtocolNames.PROTOCOL_MUREX_DAIWA + "://localhost:9997")) instanceof MurexOLKTransportService);
		// The three-string form accepts a non-numeric third value such as "abc" and still builds a
		// Rendezvous service.
		assertTrue(TransportManager.createTransportService(ITransportProtocolNames.PROTOCOL_TIBCO_RVA, "localhost", "abc") instanceof RvTransportService);
		try {
			TransportManager.createTransportService(new MRL(ITransportProtocolNames.PROTOCOL_REUTERS_RTRECORD + "://localhost"));
			fail("no transport service for Reuters");
		} catch (TransportException ex) {
			// The message is the protocol string, a colon, then the fixed text.
			assertEquals("ssl:reuters:rtrecord: The specified protocol not supported.", ex.getMessage());
		}
	}

	@Test(timeout = 10000)
	public void anXMapMessagePublishedOnRendezvousReachesTheSubscriber() throws Exception
	{
		ITransportService rv = TransportManager.createTransportService(ITransportProtocolNames.PROTOCOL_TIBCO_RVD, "localhost", "7500");
		final LinkedBlockingQueue<Object[]> received = new LinkedBlockingQueue<Object[]>();
		rv.subscribe("NAF.QUOTE", new ITransportMessageListener() {
			public void messageReceived(String topic, String replyTopic, Object message)
			{
				received.add(new Object[] { topic, message });
			}
		});
		XMapMessage leg = new XMapMessage();
		leg.addValue("side", "B");
		XMapMessage quote = new XMapMessage();
		quote.addValue("cusip", "912828");
		quote.addValue("price", 99.5);
		quote.addValue("leg", leg);
		rv.publish("NAF.QUOTE", quote);
		Object[] got = received.poll(5, TimeUnit.SECONDS);
		assertEquals("NAF.QUOTE", got[0]);
		// The listener gets the raw TibrvMsg, so it is converted here; the nested leg map survives
		// the round trip in field order.
		XMapMessage copy = RvTransportService.convertMessage((TibrvMsg) got[1], new XMapMessage());
		assertEquals("{cusip=912828, price=99.5, leg={side=B}}", copy.toString());

		// A StringBuffer value cannot be carried, so publishing the same quote again must throw
		// TransportException.
		quote.addValue("unsent", new StringBuffer("x"));
		try {
			rv.publish("NAF.QUOTE", quote);
			fail("a value Rendezvous can't carry");
		} catch (TransportException ex) {
		}
	}

	@Test(timeout = 10000)
	public void aRendezvousRequestNobodyAnswersGivesNull() throws Exception
	{
		RvTransportService rv = (RvTransportService) TransportManager.createTransportService(ITransportProtocolNames.PROTOCOL_TIBCO_RVD, "localhost", "7500");
		XMapMessage request = new XMapMessage();
		request.addValue("cusip", "912828");
		// With no responder on NAF.NOBODY, sendRequest gives up after 200 ms and returns null.
		assertNull(rv.sendRequest("NAF.NOBODY", request, 200L));
	}
}
