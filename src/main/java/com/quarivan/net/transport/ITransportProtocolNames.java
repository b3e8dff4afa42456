package com.quarivan.net.transport;

/**
 * This list of names can be used by external applications that need to make
 * TransportService protocol decisions such as the service name of the protocol.
 * 
 * 
 */
public interface ITransportProtocolNames
{
	/**
	 * TIBCO RVD protocol: "rv:tibco:rvd"
	 */
	String PROTOCOL_TIBCO_RVD = "rv:tibco:rvd";

	/**
	 * TIBCO RVA protocol: "rv:tibco:rva"
	 */
	String PROTOCOL_TIBCO_RVA = "rv:tibco:rva";

	/**
	 * Talarian protocol: "ss:talarian"
	 */
	String PROTOCOL_TALARIAN_SS = "ss:talarian";

	/**
	 * Murex OLK Daiwa protocol: "olk:murex:daiwa"
	 */
	String PROTOCOL_MUREX_DAIWA = "olk:murex:daiwa";

	/**
	 * Reuters RTRecord protocol: "ssl:reuters:rtrecord"
	 */
	String PROTOCOL_REUTERS_RTRECORD = "ssl:reuters:rtrecord";
	
	/**
	 * Reuters Time Series protocol: "ssl:reuters:timeseries"
	 */
	String PROTOCOL_REUTERS_TIMESERIES = "ssl:reuters:timeseries";	

	/**
	 * Carlin protocol: "mds:carlin"
	 */
	String PROTOCOL_CARLIN_MARKET_DATA_SYSTEM = "mds:carlin";
}
