/*
 * Tests how MRL splits a locator string into protocol, options, host, port, context, operation and
 * attributes; which parts may be left out; equality; and MRLs built by the message manager from
 * the contexts it was configured with.
 */
package com.quarivan.message;

import static org.junit.Assert.*;

import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;
import com.quarivan.services.message.MessageManager;

import org.junit.Test;

public class MRLTest
{
	@Test
	public void parsesEveryPartOfTheSpec() throws Exception
	{
		// The spec splits as protocol "jms:topic", options "user1" before the '@', host "broker",
		// port 7222, context "orders/eu" (the path parts before the last one), operation
		// "execute", then '&'-separated attributes; "flag" has no '=' and so reads as the empty
		// string.
		MRL mrl = new MRL("jms:topic://user1@broker:7222/orders/eu/execute?desk=EQ&symbol=IBM&flag");
		assertEquals("jms:topic", mrl.getProtocol());
		assertEquals("user1", mrl.getOptions());
		assertEquals("broker", mrl.getHost());
		assertEquals(7222, mrl.getPortNumber());
		assertEquals("orders/eu", mrl.getContext());
		assertEquals("execute", mrl.getOperation());
		// The root locator is the protocol and address part only, up to the first path slash.
		assertEquals("jms:topic://user1@broker:7222", mrl.getRootLocator());
		assertEquals("EQ", mrl.getAttributeValue("desk"));
		assertEquals("IBM", mrl.getAttributeValue("symbol"));
		assertEquals("", mrl.getAttributeValue("flag"));
		assertNull(mrl.getAttributeValue("missing"));
		// Attributes come back as rows of name and value ([i][0], [i][1]); addAttribute appends a
		// fourth row, while setAttributes replaces the whole list, so "desk" is gone afterwards.
		assertEquals(3, mrl.getAttributes().length);
		mrl.addAttribute("extra", "1");
		assertEquals("extra", mrl.getAttributes()[3][0]);
		mrl.setAttributes(new MRL.Attribute[] { new MRL.Attribute("a", "b") });
		assertEquals("b", mrl.getAttributes()[0][1]);
		assertNull(mrl.getAttributeValue("desk"));
	}

	@Test
	public void optionalPartsMayBeLeftOut() throws Exception
	{
		MRL mrl = new MRL("rv://host/ctx/op");
		assertNull(mrl.getOptions());
		assertNull(mrl.getPort());
		// Without a port, getPort gives null and getPortNumber gives -1.
		assertEquals(-1, mrl.getPortNumber());
		assertEquals(0, mrl.getAttributes().length);
		// an '@' after the '?' is part of an attribute, not the options
		mrl = new MRL("rv://host/ctx/op?mail=a@b");
		assertNull(mrl.getOptions());
		assertEquals("a@b", mrl.getAttributeValue("mail"));
		mrl = new MRL("rv://opt@host:1/ctx/op");
		assertEquals("opt", mrl.getOptions());
		assertEquals("host", mrl.getHost());
		// Built on a base MRL, the new MRL keeps the base's root locator and parses only the
		// context, operation and attributes from the string.
		mrl = new MRL(mrl, "other/op?x=1");
		assertEquals("rv://opt@host:1", mrl.getRootLocator());
		assertEquals("1", mrl.getAttributeValue("x"));
		try {
			new MRL("no-protocol/ctx");
			fail("no ://");
		} catch (MalformedMRLException expected) {
		}
		try {
			new MRL("rv://");
			fail("no address");
		} catch (MalformedMRLException expected) {
		}
	}

	@Test
	public void equalMrlsCompareAndHashAlike() throws Exception
	{
		assertEquals(new MRL("rv://host"), new MRL("rv://host"));
		MRL mrl = new MRL("rv://host1:1/ctx/op");
		MRL other = new MRL("rv://host2:2/ctx/op");
		// MRLs that differ only in host and port are equal and hash alike.
		assertEquals(mrl, other);
		assertEquals(mrl.hashCode(), other.hashCode());
	}

	@Test
	public void mainRunsAndTopicAttributesResolve() throws Exception
	{
		// MRL.main is run with no arguments and must return without throwing.
		MRL.main(new String[0]);
		NamingService.bindMessageManager(getClass().getResource("/mrl/naf.xml"));
		MessageManager manager = (MessageManager) NamingService.getInitialContext().lookup(IServiceNames.SVC_MESSAGE_MANAGER);
		// The QUOTE context of naf.xml builds its transport topic from desk then symbol, whatever
		// order the attributes are given in: "symbol=IBM&desk=EQ" gives "QUOTE.EQ.IBM".
		MRL mrl = manager.createMRL("QUOTE", "publish", "symbol=IBM&desk=EQ");
		assertEquals("QUOTE.EQ.IBM", mrl.getTransportTopic());
		assertEquals("IBM", mrl.getAttributeValue("symbol"));
		mrl = manager.createMRL("QUOTE", "publish", new MRL.Attribute[] { new MRL.Attribute("symbol", "EUR"), new MRL.Attribute("desk", "FX") });
		assertEquals("QUOTE.FX.EUR", mrl.getTransportTopic());
		assertEquals("FX", mrl.getAttributeValue("desk"));
		try {
			// A context the manager was not configured with gives MalformedMRLException.
			manager.createMRL("NO_SUCH_CONTEXT", "publish", "a=1");
			fail("unknown context");
		} catch (MalformedMRLException expected) {
		}
	}
}
