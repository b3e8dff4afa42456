package com.quarivan.nasdaq.sdp;

import static org.junit.Assert.*;

import com.quarivan.nasdaq.sdp.data.IRequest;
import com.quarivan.nasdaq.sdp.data.IResponse;
import com.quarivan.nasdaq.sdp.data.tx.TXErrorRequest;
import com.quarivan.nasdaq.sdp.data.tx.TXErrorResponse;
import com.quarivan.stubs.nasdaq.SDPServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SDPManagerTest
{
	private SDPServer server;

	@Before
	public void startServer() throws Exception
	{
		server = new SDPServer(0, 0, 50);
		server.addAccount("QRVN", "TRADER1", "secret");
	}

	@After
	public void stopServer() throws Exception
	{
		server.close();
	}

	@Test(timeout = 10000)
	public void logonSignInRegisterHeartbeatSignOutLogoff() throws Exception
	{
		SDPManager sdp = new SDPManager("127.0.0.1", server.getAccessPort());
		try {
			sdp.logon("QRVN", "TRADER1", "wrong");
			fail("bad password accepted");
		} catch (SDPException ex) {
			assertEquals("Invalid password.", ex.getMessage());
		}
		assertFalse(sdp.isLoggedOn());
		sdp.logon("QRVN", "TRADER1", "secret");
		assertTrue(sdp.isLoggedOn());

		TXSignOn synch = sdp.getTXSignOn("synch");
		synch.signInSynch();
		assertTrue(synch.isSignedIn());

		TXSignOn asynch = sdp.getTXSignOn("asynch");
		final BlockingQueue<Object[]> received = new ArrayBlockingQueue<Object[]>(1);
		asynch.addTXMessageListener(new ITXMessageListener() {
			public void responseReceived(IRequest request, IResponse response)
			{
				received.add(new Object[] { request, response });
			}
		});
		asynch.signIn();
		TXErrorRequest request = asynch.sendErrorCodeRequest("1003".getBytes());
		Object[] reply = received.poll(5, TimeUnit.SECONDS);
		assertSame(request, reply[0]);
		assertEquals("INVALID TRADE VOLUME", ((TXErrorResponse) reply[1]).getMessage());
		assertEquals(2, server.getSignedInConnections());
		while (server.getHeartbeatEchoes() == 0) {
			Thread.sleep(20);
		}

		sdp.logoff();
		assertFalse(synch.isSignedIn());
		assertFalse(asynch.isSignedIn());
		assertFalse(sdp.isLoggedOn());
		assertFalse(server.isLoggedOn("QRVN", "TRADER1"));
		while (server.getSignedInConnections() > 0) {
			Thread.sleep(20);
		}
	}

	@Test(timeout = 10000)
	public void noTXSignOnWithoutLogon() throws Exception
	{
		SDPManager sdp = new SDPManager("127.0.0.1", server.getAccessPort());
		try {
			sdp.getTXSignOn("tx");
			fail("TX sign-on without logon");
		} catch (SDPException ex) {
			assertEquals("The TX server is not available.", ex.getMessage());
		}
		TXSignOn tx = new TXSignOn("127.0.0.1", server.getTXPort(), "QRVNTRADER1     ".getBytes(), "ZZZZ".getBytes());
		try {
			tx.signInSynch();
			fail("sign-in with a token never issued");
		} catch (SDPException ex) {
			assertEquals("User ID not logged on.", ex.getMessage());
		}
		assertFalse(tx.isSignedIn());
	}

	@Test(timeout = 10000)
	public void nackWithAnUnlistedRejectCodeIsThrown() throws Exception
	{
		final ServerSocket nacker = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread thread = new Thread() {
			public void run()
			{
				try {
					Socket socket = nacker.accept();
					while (socket.getInputStream().read() != 3) {
					}
					socket.getOutputStream().write("000610069\u0003".getBytes());
					// the connection stays open until the client closes it
					socket.getInputStream().read();
				} catch (IOException ex) {
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		TXSignOn tx = new TXSignOn("127.0.0.1", nacker.getLocalPort(), "QRVNTRADER1     ".getBytes(), "ZZZZ".getBytes());
		try {
			tx.signInSynch();
			fail("sign-in answered by a NACK");
		} catch (SDPException ex) {
			assertEquals("Message rejected, code 9.", ex.getMessage());
		}
		nacker.close();
	}
}
