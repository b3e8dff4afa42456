package com.quarivan.net.transport;

import com.daiwausa.murex.olk.OLKSession;
import com.quarivan.message.MRL;

/**
 * TransportManager creates transport services based on the protocol.
 */
public class TransportManager
{
    /**
     * Protocol strings are compared with equals, so matching is exact and case-sensitive.
     */
    public final static String PROTOCOL_TIBCO_RVD = "rv:tibco:rvd";
    public final static String PROTOCOL_TIBCO_RVA = "rv:tibco:rva";
    public final static String PROTOCOL_TALARIAN_SS = "ss:talarian";
    public final static String PROTOCOL_MUREX_DAIWA = "olk:murex:daiwa";
    public final static String PROTOCOL_SUN_JMS = "jms:sun";
    

    
    /**
     * Creates a transport service object for the given URL.
     * @param mrl The messaging resource locator for
     *            the specified service.
     *
     * @throws TransportException Thrown if the given protocol is 
     *	                             not supported.
     */
    static public ITransportService createTransportService(MRL mrl)
      throws TransportException
    {
	// A null MRL yields null rather than an exception.
	if (mrl == null) {
	    return null;
	}
	
	ITransportService transportService = null;
	String protocol = mrl.getProtocol();
	if (protocol.equals(PROTOCOL_TIBCO_RVD)) {
	    // The MRL port field carries the service name and the host field the transport, in the
	    // order the RvTransportService constructor takes them.
	    String service = mrl.getPort();
	    String transport = mrl.getHost();
	    transportService = new RvTransportService(service, transport);
	} else if (protocol.equals(PROTOCOL_TIBCO_RVA)) {
	    String transport = mrl.getHost();
	    int port = mrl.getPortNumber();
	    transportService = new RvTransportService(transport, port);
	} else if (protocol.equals(PROTOCOL_TALARIAN_SS)) {
	    String service = mrl.getPort();
	    String transport = mrl.getHost();
	    transportService = new SsTransportService(service, transport);
	} else if (protocol.equals(PROTOCOL_SUN_JMS)) {
	    String service = mrl.getPort();
	    String transport = mrl.getHost();
	} else if (protocol.equals(PROTOCOL_MUREX_DAIWA)) {
	    String transport = mrl.getHost();
	    int port = mrl.getPortNumber();
	    // Default client ID, also used when options cannot be parsed as an integer.
	    int clientID = OLKSession.OLK_UID_OLKWAIT;
	    String options = mrl.getOptions();
	    if (options != null) {
		try {
		    clientID = Integer.parseInt(options);
		} catch (Exception ex) {
		    clientID = OLKSession.OLK_UID_OLKWAIT;
		}
	    }
	    transportService = new com.quarivan.net.transport. MurexOLKTransportService(transport, port, clientID, "");
	} else {
	    // Unsupported protocols throw, e.g. "xyz: The specified protocol not supported."
	    throw new TransportException(protocol + ": " + 
		"The specified protocol not supported.");
	}
	
	return transportService;
    }
    

    
    /**
     * Creates a transport service object for the given URL.
     * @param protocol the transport protocol
     * @param transport the messaging transport (e.g., a server host address)
     * @param service the underlying transport service name such as a
     * JMS destination name; or a port number
     * @param options options that are implementation-dependent.
     *	                   If no options are required then set to null.
     *
     * @throws TransportException Thrown if the given protocol is 
     *	                             not supported.
     */
    static public ITransportService createTransportService(
	String protocol, String transport, String service, String options)
	throws TransportException 
    {
	// Unlike the MRL form, string service values are parsed here with fixed defaults.
	ITransportService transportService = null;
	if (protocol.equals(PROTOCOL_TIBCO_RVD)) {
	    transportService = 
		new RvTransportService(service, transport);
	} else if (protocol.equals(PROTOCOL_TIBCO_RVA)) {
	    // 7500 is used when service is null or not an integer. e.g. "7600" gives 7600, while "abc"
	    // or null gives 7500, since parseInt throws on both.
	    int port = 7500;
	    try {
		port = Integer.parseInt(service);
	    } catch (Exception ex) {
		port = 7500;
	    }  
	    System.out.println("*** host = " + transport);
	    System.out.println("*** port = " + port);
	    transportService = new RvTransportService(transport, port);
	} else if (protocol.equals(PROTOCOL_TALARIAN_SS)) {
	    transportService = new SsTransportService(service, transport);
	} else if (protocol.equals(PROTOCOL_MUREX_DAIWA)) {
	    String hostname = transport;
	    // Port 9997 and client ID 1000 each stay when their string is null or unparsable. This
	    // client ID default differs from the one the MRL form uses.
	    int port = 9997;
	    int clientID = 1000;
	    if (service != null) {
		try {
		    port = Integer.parseInt(service);
		} catch (Exception ex) {
		    port = 9997;
		}
	    }
	    
	    if (options != null) {
		try {
		    clientID = Integer.parseInt(options);
		} catch (Exception ex) {
		    clientID = 1000;
		}
	    }
	    transportService = new com.quarivan.net.transport.MurexOLKTransportService(hostname, port, clientID, "");
	} else {
	    throw new TransportException(protocol + ": " + 
		"The specified protocol not supported.");
	}
	
	return transportService;
    }
    

    
    /**
     * Creates a transport service object for the given URL.
     * @param protocol the transport protocol
     * @param transport the messaging transport (e.g., a server host address)
     * @param service the underlying transport service name such as a
     * JMS destination name; or a port number
     *
     * @throws TransportException Thrown if the given protocol is 
     *                            not supported.
     */
    static public ITransportService createTransportService(
	String protocol, String transport, String service)
      throws TransportException 
    {
	// Same as the four-argument form with options set to null.
	return createTransportService(protocol, transport, service, null);
            }
    

    
    /**
     * Creates a transport service object for the given URL.
     * @param protocol the transport protocol
     * @param hostname  the server host name
     * @param port the server port number
     *
     * @throws TransportException Thrown if the given protocol is 
     *                            not supported.
     */
    static public ITransportService createTransportService(
	String protocol, String hostname, int port)
      throws TransportException 
    {
	// Only the two protocols that take a host and port are accepted. PROTOCOL_TIBCO_RVD and the
	// others throw.
	ITransportService transportService = null;
	if (protocol.equals(PROTOCOL_TIBCO_RVA)) {
	    transportService = new RvTransportService(hostname, port);
	} else if (protocol.equals(PROTOCOL_TALARIAN_SS)) {
	    transportService = new SsTransportService(hostname, port);
	} else {
	    throw new TransportException(protocol + ": " + 
		"The specified protocol not supported.");
	}
	
	return transportService;
    }
    

    
    /**
     * Creates a transport service object for the given URL.
     * @param protocol the transport protocol
     * @param hostname  the server host name
     * @throws TransportException Thrown if the given protocol is 
     *                            not supported.
     */
    static public ITransportService createTransportService(
	String protocol, String hostname)
      throws TransportException 
    {
	ITransportService transportService = null;
	// Only PROTOCOL_TIBCO_RVA can be built from a hostname alone.
	if (protocol.equals(PROTOCOL_TIBCO_RVA)) {
	    transportService = new RvTransportService(hostname);
	} else {
	    throw new TransportException(protocol + ": " + 
		"The specified protocol not supported.");
	}
	return transportService;
    }
    

}
