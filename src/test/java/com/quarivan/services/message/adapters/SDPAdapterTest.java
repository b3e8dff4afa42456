/*
 * Starts an SDPServer stub and writes a configuration that routes the ACT context through
 * SDPAdapter to the stub's port, with logon properties taken from a named set. The test swaps in a
 * message manager built from that file, sends a trade entry request through XQuery and checks the
 * reply and the logon. Afterwards it restores the earlier binding and closes the server.
 */
package com.quarivan.services.message.adapters;

import static org.junit.Assert.*;

import com.quarivan.message.query.XQuery;
import com.quarivan.nasdaq.sdp.data.tx.ACTTradeEntryRequest;
import com.quarivan.nasdaq.sdp.data.tx.ACTTradeEntryResponse;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;
import com.quarivan.services.message.MessageManager;
import com.quarivan.services.message.MessageResource;
import com.quarivan.stubs.nasdaq.SDPServer;

import java.io.File;
import java.io.FileWriter;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SDPAdapterTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test(timeout = 10000)
	public void queryThroughXQueryReachesTheSDPServer() throws Exception
	{
		SDPServer server = new SDPServer(0, 0, 60000);
		// The account matches sdp.orgID, sdp.traderVic and sdp.password in the configuration, so
		// the adapter's logon is accepted.
		server.addAccount("QRVN", "TRADER1", "secret");
		File config = folder.newFile("sdp.xml");
		FileWriter writer = new FileWriter(config);
		// NoConversion passes the request object through unchanged, and PropertiesName links the
		// message to the "sdp" properties.
		writer.write("<NAF><PropertiesList><Properties Name=\"sdp\">"
			+ "<Property Name=\"sdp.orgID\" Value=\"QRVN\"/><Property Name=\"sdp.traderVic\" Value=\"TRADER1\"/>"
			+ "<Property Name=\"sdp.password\" Value=\"secret\"/></Properties></PropertiesList>"
			+ "<MessageParser DefaultSchemaName=\"SDP\"><Schema Name=\"SDP\"><Messages>"
			+ "<Message ContextName=\"ACT\" Adapter=\"com.quarivan.services.message.adapters.SDPAdapter\""
			+ " MRL=\"sdp://127.0.0.1:" + server.getAccessPort() + "\" Topic=\"ACT.TRADE.ENTRY\""
			+ " ConversionType=\"NoConversion\" PropertiesName=\"sdp\"/>"
			+ "</Messages></Schema></MessageParser><DataObjects/></NAF>");
		writer.close();

		InitialContext ic = NamingService.getInitialContext();
		// Any existing manager is kept so that it can be restored for other tests in the same JVM.
		Object previous = null;
		try {
			previous = ic.lookup(IServiceNames.SVC_MESSAGE_MANAGER);
		} catch (NamingException ex) {
			// none bound yet
		}
		// Rebind is used because a manager may already be bound.
		ic.rebind(IServiceNames.SVC_MESSAGE_MANAGER, new MessageManager(new MessageResource(config.toURI().toURL())));
		try {
			XQuery query = new XQuery();
			query.setContext("ACT");
			ACTTradeEntryRequest request = new ACTTradeEntryRequest();
			request.marketID = 'U';
			request.tradeSide = 'S';
			request.tradeVolume = "100";
			request.securitySymbol = "MSFT";
			query.setMessage(request);
			ACTTradeEntryResponse reply = (ACTTradeEntryResponse) query.receive();
			assertEquals('S', reply.tradeSide);
			// The reply carries the request's transaction ID.
			assertArrayEquals(request.transactionID, reply.getTXID());
			assertTrue(server.isLoggedOn("QRVN", "TRADER1"));
		} finally {
			// Nothing was bound before, so the name is freed again.
			if (previous == null) {
				ic.unbind(IServiceNames.SVC_MESSAGE_MANAGER);
			} else {
				ic.rebind(IServiceNames.SVC_MESSAGE_MANAGER, previous);
			}
			// In the finally block, so the server closes even when an assertion fails.
			server.close();
		}
	}
}
