/*
 * Runs ACT trade-entry, error-code and executing-broker-scan transactions end to end against an
 * in-process SDPServer stub. Each test gets a fresh server with one account, logs on through
 * SDPManager and signs a TXSignOn in synchronously first, then logs off and closes the server
 * afterwards, so no trades carry over between tests. Trades go through the enter helper, which
 * fills the header and trade fields and checks that the reply is matched to its request by
 * transaction ID.
 */
package com.quarivan.nasdaq.sdp.data.tx;

import static org.junit.Assert.*;

import com.quarivan.nasdaq.sdp.MessageUtil;
import com.quarivan.nasdaq.sdp.SDPManager;
import com.quarivan.nasdaq.sdp.TXSignOn;
import com.quarivan.nasdaq.sdp.data.IResponse;
import com.quarivan.stubs.nasdaq.SDPServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ACTTransactionTest
{
	private SDPServer server;
	private SDPManager sdp;
	private TXSignOn tx;

	@Before
	public void signIn() throws Exception
	{
		server = new SDPServer(0, 0, 60000);
		server.addAccount("QRVN", "TRADER1", "secret");
		sdp = new SDPManager("127.0.0.1", server.getAccessPort());
		sdp.logon("QRVN", "TRADER1", "secret");
		// This call must follow a successful logon; without one getTXSignOn throws SDPException
		// instead of handing out a sign-on.
		tx = sdp.getTXSignOn("act");
		tx.signInSynch();
	}

	@After
	public void signOut() throws Exception
	{
		// Logoff runs while the server is still open, so it can sign the TX session out and log
		// the user off before the sockets go away.
		sdp.logoff();
		server.close();
	}

	/**
	 * Each call gets a fresh transaction ID from createTXID, so every reply can be checked against
	 * its own request; side is passed as a char and narrowed to the byte field.
	 */
	private IResponse enter(char side, String volume, String symbol) throws Exception
	{
		ACTTradeEntryRequest request = new ACTTradeEntryRequest();
		request.token = tx.getToken();
		request.transactionID = TXSignOn.createTXID();
		request.messageSubID = 'U';
		request.versionNumber = "02".getBytes();
		request.datetime = MessageUtil.getDateTime();
		request.marketID = 'U';
		request.tradeSide = (byte) side;
		request.tradeVolume = volume;
		request.securitySymbol = symbol;
		request.tradeContraFirm = "MMKR";
		IResponse response = tx.query(request);
		assertArrayEquals(request.transactionID, response.getTXID());
		return response;
	}

	@Test(timeout = 10000)
	public void tradeEntryRepliesWithControlNumberOrFieldErrors() throws Exception
	{
		// An accepted trade has no field errors, a 10-byte control number, and echoes the side and
		// version it was sent.
		ACTTradeEntryResponse reply = (ACTTradeEntryResponse) enter('S', "500", "QRVN");
		assertEquals(0, reply.getFieldErrors().length);
		assertEquals(10, reply.tradeControlNumber.length);
		assertEquals('S', reply.tradeSide);
		assertEquals("02", new String(reply.versionNumber));

		// Side 'X' and volume "0" are both invalid, so two errors come back, side (field 2) before
		// volume (field 3), as the messages looked up below confirm.
		IResponse.FieldErrorPair[] errors = enter('X', "0", "QRVN").getFieldErrors();
		assertEquals(2, errors.length);
		assertEquals("2", new String(errors[0].fieldNumber));
		assertEquals("3", new String(errors[1].fieldNumber));
		assertEquals("INVALID TRADE VOLUME", ((TXErrorResponse) tx.queryErrorCode(errors[1].errorCode)).getMessage());
		// The same lookup done by hand: an error request needs the session token and its own
		// transaction ID, which queryErrorCode otherwise fills in.
		TXErrorRequest query = new TXErrorRequest(errors[0].errorCode);
		query.token = tx.getToken();
		query.transactionID = TXSignOn.createTXID();
		assertEquals("TRADE SIDE MUST BE B OR S", ((TXErrorResponse) tx.query(query)).getMessage());

		// The form pairs a request with a reply object; querying it fills and returns that same
		// reply, even with the version and time fields left unset.
		ACTTradeEntryDO form = new ACTTradeEntryDO();
		form.request.token = tx.getToken();
		form.request.transactionID = TXSignOn.createTXID();
		form.request.marketID = 'U';
		form.request.tradeSide = 'B';
		form.request.tradeVolume = "1000";
		form.request.securitySymbol = "SUNW";
		assertSame(form.reply, tx.query(form));
		assertEquals('B', form.reply.tradeSide);
	}

	@Test(timeout = 10000)
	public void replyWithFieldErrorsPrints() throws Exception
	{
		assertTrue(enter('X', "0", "QRVN").toString().contains("errorCount = 2"));
	}

	@Test(timeout = 10000)
	public void executingBrokerScanListsTheEnteredTrades() throws Exception
	{
		// With startSecuritySymbol "B", AAPL sorts before it and is left out; MSFT and IBM come
		// back in the order they were entered, not alphabetically. MSFT was a buy, so QRVN is its
		// buy firm; IBM was a sell, so QRVN is the sell firm and the contra MMKR the buy firm.
		enter('B', "100", "MSFT");
		enter('S', "200", "AAPL");
		enter('S', "300", "IBM");
		ACTExecutingBrokerScanRequest request = new ACTExecutingBrokerScanRequest();
		request.token = tx.getToken();
		request.transactionID = TXSignOn.createTXID();
		request.startSecuritySymbol = "B";
		ACTExecutingBrokerScanResponse reply = (ACTExecutingBrokerScanResponse) tx.query(request);
		ACTExecutingBrokerScanResponse.BrokerScanItem[] items = reply.getScanItems();
		assertEquals(2, items.length);
		assertEquals("MSFT", items[0].securitySymbol);
		assertEquals("100", items[0].tradeVolume);
		assertEquals("QRVN", items[0].tradeBuyFirmID);
		assertEquals("IBM", items[1].securitySymbol);
		assertEquals("QRVN", items[1].tradeSellFirmID);
		assertEquals('S', items[1].tradeSide);
		assertEquals("MMKR", items[1].tradeBuyFirmID);
	}
}
