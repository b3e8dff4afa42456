package com.quarivan.net.transport;

import com.quarivan.message.XMapMessage;
import com.smartsockets.TipcCb;
import com.smartsockets.TipcException;
import com.smartsockets.TipcMsg;
import com.smartsockets.TipcSrv;
import com.smartsockets.TipcSvc;
import com.smartsockets.Tut;

import java.util.HashMap;

import javax.jms.Message;
import javax.transaction.UserTransaction;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Transport service over a SmartSockets RTserver connection. Incoming messages are dispatched on a
 * separate thread that runs the Session loop. Outgoing DOM nodes are flattened into TipcMsg
 * fields.
 */
public class SsTransportService
implements ITransportService
{
  private Session session;
  private TipcSrv server;
  private Thread sessionThread;

    public SsTransportService(String service, String network)
	throws TransportException
    {
	this(service, network, null);
    }


    /**
     * The service is the RTserver port and the network its host, as TransportManager passes them.
     * A service that is not a port number gives -1, so the host alone names the server.
     */
    public SsTransportService(String service, String network, 
	String options)
	throws TransportException
    {
	this(network, parsePort(service));
    }


    private static int parsePort(String service)
    {
	try {
	    return Integer.parseInt(service);
	} catch (NumberFormatException ex) {
	    return -1;
	}
    }


    /**
     * Connects to the RTserver, then starts the dispatch thread. A connection failure is reported
     * through Tut, not as a TransportException.
     */
    public SsTransportService(String hostname, int port)
	throws TransportException
    {
	// The session must exist before the thread starts, because its constructor sets the server
	// field that run() and the other methods use.
	session = new Session(hostname, port);
	sessionThread = new Thread(session, 
	    "SmartSockets Transport Session");
	sessionThread.start();
    }


    /**
     * Port -1 makes the session pass the hostname unchanged as the server name.
     */
    public SsTransportService(String hostname)
	throws TransportException
    {
	this(hostname, -1);
    }


    /**
     * Owns the RTserver connection and the topic-to-callback map. run() loops on mainLoop until
     * terminate() clears shouldRun.
     */
    class Session implements Runnable
    {
	
	TipcCb processCallback;
	HashMap processCallbackMap = new HashMap();
	private volatile boolean shouldRun = true;


	Session(String hostname, int port)
	{
	    try 
	    {
		// set the RTserver address
		if (hostname != null) {
		    // A negative port means hostname is used as given. Otherwise it becomes
		    // "tcp:host:port", e.g. "alpha" and 5101 give "tcp:alpha:5101".
		    if (port < 0) {
			Tut.setOption("ss.server_names", hostname);
		    } else {
			Tut.setOption("ss.server_names", "tcp:" + hostname + ":" + port);
		    }
		}

		// connect to the server now
		server = TipcSvc.getSrv ();
		if (!server.create()) {
		    Tut.exitFailure ("Couldn't connect to RTserver!\n");
		}

	    } // end try block for infrastructure initialization
	    catch (TipcException e)
	    {
		Tut.fatal (e);
	    }
	}
		
	
	void Session2(String hostname, int port)
	{
	    try 
	    {
		// set the RTserver address
		if (hostname != null) {
		    if (port < 0) {
			Tut.setOption("ss.server_names", hostname);
		    } else {
			Tut.setOption("ss.server_names", "tcp:" + hostname + ":" + port);
		    }
		}

		// register to receive notification for incoming messages
		server = TipcSvc.getSrv ();
		ProcessCB pl = new ProcessCB ();
		processCallback = server.addProcessCb (pl, (String) null, server);
		if (processCallback == null) {
		    Tut.exitFailure ("Couldn't register topic callback!\n");
		}
		    

		// connect to the server now
		if (!server.create()) {
		    Tut.exitFailure ("Couldn't connect to RTserver!\n");
		}

	    } // end try block for infrastructure initialization
	    catch (TipcException e)
	    {
		Tut.fatal (e);
	    }
	}
		
	
	public void run()
	{
	    try {
		// shouldRun is checked only between mainLoop calls, each of which waits at most a second,
		// so terminate() takes effect once the current call returns.
		while (shouldRun) {
		    // dispatch incoming messages until terminated
		    server.mainLoop (1.0);
		}
		// Cleanup runs only after the loop ends normally. A TipcException goes to Tut.fatal and
		// skips it.
		server.removeProcessCb(processCallback);
		server.destroy();
		server = null;
	    }
	    catch (TipcException e)
	    {
		Tut.fatal (e);
	    }
	}
	
	
	/**
	 * Dots in the topic become slashes for the subject, e.g. "a.b.c" subscribes "a/b/c". The map
	 * is keyed by the dotted topic, which is the form unsubscribe expects.
	 */
	public void subscribe(String topic, ITransportMessageListener messageListener)
	    throws TipcException
	{
	    ProcessCB pl = new ProcessCB(topic, messageListener);
	    String ssTopic = topic.replace('.', '/');
	    // The callback is registered before the subject is subscribed, so messages that arrive
	    // right after subscribing already have a handler.
	    TipcCb callback = server.addProcessCb (pl, ssTopic, server);
	    if (callback == null) {
		Tut.exitFailure ("Couldn't register topic callback!\n");
	    }
	    // Subscribing the same topic again replaces its earlier map entry.
	    TipcCb previous = (TipcCb) processCallbackMap.put(topic, callback);
	    if (previous != null) {
		server.removeProcessCb(previous);
	    }
	    server.setSubjectSubscribe (ssTopic, true);
	}
		
	
	public void unsubscribe(String topic)
	    throws TipcException
	{
	    server.removeProcessCb((TipcCb) processCallbackMap.remove(topic));
	    // Must use the same dot-to-slash mapping as subscribe, or a different subject is dropped.
	    String ssTopic = topic.replace('.', '/');
	    server.setSubjectSubscribe(ssTopic, false);
	}
		
	
	/**
	 * Only sets the flag. It does not interrupt a mainLoop call already in progress.
	 */
	public void terminate()
	{
	    shouldRun = false;
	}
    }


    public void terminate()
	throws TransportException
    {
	// Returns without waiting for the dispatch thread to finish.
	session.terminate();
    }

	
    /**
     * Recursively copies node into ssMsg. Each attribute becomes a named string field, an element
     * holding only text becomes one too, and each other child with attributes or children becomes
     * a nested named message. A null node or message
     * does nothing. E.g. <order id="7"><item qty="2"/></order> yields field id="7" plus a nested
     * message "item" holding qty="2".
     */
    public static void convertToTipcMsg(Node node, TipcMsg ssMsg)
	throws TipcException
    {
	if (node == null || ssMsg == null) {
	    return;
	}

	// Add attributes
	NamedNodeMap nodeMap = node.getAttributes();
	if (nodeMap != null && nodeMap.getLength() > 0) {
	    for (int i = 0; i < nodeMap.getLength(); i++) {
		Node attr = nodeMap.item(i);
		ssMsg.addNamedStr(attr.getNodeName(), attr.getNodeValue());
	    }
	}
	 

	// Add child nodes
	NodeList nodeList = node.getChildNodes();
	if (nodeList != null && nodeList.getLength() > 0) {
	    for (int i = 0; i < nodeList.getLength(); i++) {
		// Built with the same message type that publish uses.
		TipcMsg childMsg = TipcSvc.createMsg(-23);
		Node childNode = nodeList.item(i);
    
		convertToTipcMsg(childNode, childMsg);
		NamedNodeMap nnm = childNode.getAttributes();
		// An element holding only text, such as <b>5</b>, becomes the string field b="5". Loose
		// text nodes and empty elements fail the second test and add nothing.
		if (childNode.getNodeType() == Node.ELEMENT_NODE && (nnm == null || nnm.getLength() == 0)
		    && childNode.getChildNodes().getLength() == 1
		    && childNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
		    ssMsg.addNamedStr(childNode.getNodeName(), childNode.getFirstChild().getNodeValue());
		    childMsg.destroy();
		} else if (childNode.hasChildNodes() || 
		    (nnm != null && nnm.getLength() > 0)) {
  		    ssMsg.addNamedMsg(childNode.getNodeName(), childMsg);
		} else {
		    childMsg.destroy();
		}
	    }
	}
    }
    
    /**
     * A TipcException is printed and counts as not valid, as does a terminated service.
     */
    public boolean isValid()
    {
	boolean isValid = false;
	try
	{
	    isValid = server != null && server.isRunning();
	}
	catch (TipcException ex)
	{
	    ex.printStackTrace ();
	}
	return isValid;
    }


    /**
     * A null message returns without sending. The topic gets the same dot-to-slash mapping as
     * subscribe. A TipcException is rethrown as a TransportException.
     */
    public void publish(String topic, Node message)
	throws TransportException
    {
	if (message == null)
	    return;
	try
	{
	    TipcMsg ssMsg = TipcSvc.createMsg(-23);
	    try {
		convertToTipcMsg(message, ssMsg);
		topic = topic.replace('.', '/');
		ssMsg.setDest(topic);
		server.send(ssMsg);
		// Flushes so the message leaves now instead of waiting in the outgoing buffer.
		server.flush();
	    } finally {
		ssMsg.destroy();
	    }
	}
	catch (TipcException ex)
	{
	    throw new TransportException(ex.toString());
	}
    }


    public void publish(String topic, Message message)
	throws TransportException
    {
	if (message == null)
	    return;
    }


    public void publish(String topic, XMapMessage message)
	throws TransportException
    {
    }


  public void publish(String topic, Object message)
    throws TransportException
  {
	if (message == null)
	    return;
  }


  public String createInboxTopic() {
      return null;
  }


  public void removeInboxTopic(String inboxTopic) throws TransportException {
  }


  public UserTransaction getUserTransaction() {
      return null;
  }


  public void sendRequest(String topic, String replyTopic, Node message,
			  ITransportMessageListener listener)
   throws TransportException {
  }

  public void sendRequest(String topic, String replyTopic, 
			  XMapMessage message, 
			  ITransportMessageListener listener)
    throws TransportException {
  }

  public void sendRequest(String topic, String replyTopic, 
			  Object message, ITransportMessageListener listener, 
			  String outboxTopic)
    throws TransportException {
  }

    public XMapMessage sendRequest(String topic, XMapMessage message, 
				   long timeoutInMilliSec)
	throws TransportException
    {
	return null;
    }


  public Object sendRequest(String topic, Object message, 
			    long timeoutInMilliSec, String inboxTopic)
    throws TransportException
  {
	return null;
  }


  public void subscribe(String topic, ITransportMessageListener listener)
    throws TransportException
  {
	try
	{
	    session.subscribe(topic, listener);
	    System.out.println("Subscribed (SS): " + topic);
	}
	catch (TipcException ex)
	{
	    // Only the TipcException's text is kept, not the exception itself.
	    throw new TransportException(ex.toString());
	}
  }

    public void subscribe2(String topic, ITransportMessageListener listener)
	throws TransportException
    {
	try
	{
	    server.setSubjectSubscribe(topic, true);
	    System.out.println("Subscribed (SS): " + topic);
	}
	catch (TipcException ex)
	{
	    throw new TransportException(ex.toString());
	}
    }


    public void unsubscribe(String topic)
	throws TransportException
    {
	try
	{
	    session.unsubscribe(topic);
	    System.out.println("Unsubscribed (SS): " + topic);
	}
	catch (TipcException ex)
	{
	    throw new TransportException(ex.toString());
	}
    }
}
