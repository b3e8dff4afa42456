package com.quarivan.examples.server;

import org.junit.BeforeClass;

/** EchoServer and the XQuery executing on it, both on the Apache queue transport. */
public class ApacheEchoServerTest extends EchoServerTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		startWith("</Properties>", "<Property Name=\"queue.transport\" Value=\"apache\"/></Properties>");
	}
}
