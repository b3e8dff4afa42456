/*
 * Checks query and reply on queues: browsing leaves published messages in place for later
 * receives, and an XQuery client gets replies on its inbox topic from a responder thread serving
 * the same context.
 */
package com.quarivan.message.query;

import static org.junit.Assert.*;

import com.quarivan.message.XMapMessage;
import com.quarivan.message.XQueryMessage;
import com.quarivan.message.pubsub.Publisher;
import com.quarivan.services.message.adapters.JMSTestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Query and reply on queues through XQuery and DefaultQuery. */
public class QueryReplyTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		JMSTestSupport.start("JMSRules.xml");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		JMSTestSupport.stop();
	}

	/**
	 * A message holding one int value "order", so replies can be matched to requests.
	 */
	private static XMapMessage order(int id)
	{
		XMapMessage message = new XMapMessage();
		message.addValue("order", id);
		return message;
	}

	@Test(timeout = 20000)
	public void browseLeavesTheMessagesOnTheQueue() throws Exception
	{
		Publisher publisher = new Publisher();
		publisher.publish("BROWSED", order(1));
		publisher.publish("BROWSED", order(2));
		final DefaultQuery query = new DefaultQuery();
		query.setContext("BROWSED");
		query.setInvokationType(AbstractQuery.IT_DIRECT);
		// A direct browse puts one nested message per queued message into the reply object, in
		// queue order.
		query.browse();
		XMapMessage browsed = (XMapMessage) query.getReplyObject();
		assertEquals(2, browsed.getAllXMapMessages().length);
		assertEquals(1, ((XMapMessage) browsed.getAllData()[0].getValue()).getValue("order"));
		// The browsed messages are still there for receive, in the same order; a third receive
		// returns null after 200 ms.
		assertEquals(1, ((XMapMessage) query.receive(5000)).getValue("order"));
		assertEquals(2, ((XMapMessage) query.receive(5000)).getValue("order"));
		assertNull(query.receive(200));
	}

	@Test(timeout = 20000)
	public void repliesComeBackOnTheInbox() throws Exception
	{
		final XQuery server = new XQuery();
		server.setContext("ORDERS");
		// Serves exactly two requests on ORDERS, answering each with its order number as "filled";
		// an exception is printed and ends the thread, and the client's receive then fails through
		// the test timeout.
		Thread responder = new Thread() {
			public void run()
			{
				try {
					for (int i = 0; i < 2; i++) {
						XQueryMessage request = (XQueryMessage) server.receive(10000);
						XMapMessage answer = new XMapMessage();
						answer.addValue("filled", request.getInt("order"));
						server.reply(answer);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		responder.start();
		XQuery client = new XQuery();
		client.setContext("ORDERS");
		// The client needs its own inbox topic before sending so that replies come back to it; the
		// topic is removed at the end.
		client.setInboxTopic(client.createInboxTopic());
		client.setMessage(order(7));
		// receive returns the reply to the message set just before it.
		assertEquals(7, ((XMapMessage) client.receive(10000)).getValue("filled"));
		client.setMessage(order(8));
		assertEquals(8, ((XMapMessage) client.receive(10000)).getValue("filled"));
		// Joined so that the responder has finished both replies before the inbox topic is
		// removed.
		responder.join();
		client.removeInboxTopic(client.getInboxTopic());
	}
}
