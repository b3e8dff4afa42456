package com.quarivan.message;

import java.io.Serializable;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * MRL represents a Multisource URL Locator. It is a pointer for one or more
 * data sources. A data source is a transport mechanism by which the subject
 * can be established and the content delivered to the desitnation.
 * <p>
 * 
 * <pre>
 *  &lt;scheme&gt;://[&lt;options&gt;@]&lt;host&gt;[:&lt;port&gt;][/&lt;topic&gt;]
 * </pre>
 * 
 * e.g.
 * <ul>
 * <li><code>murex:olk://foo/INBOX</code>
 * <li><code>murex:olk:physicalQ://localhost/collector</code>
 * <li><code>file://host.example/file/execute</code>
 * </ul>
 * <p>
 * <b>Options</b> specifies a list of options. These options may include the
 * security identity of the user, and the transport topic.
 * <p>
 * <b>Host</b> paramater is the host to connection. In most cases this will be a
 * message server host. For in-process requests this may be left out.
 * <p>
 * <b>Port</b> paramater is the port at the host. In most cases this will be a
 * message server port number.
 * <p>
 * <b>Topic</b> describes the subject and operation of the request. The part
 * after the last "/" (before any "?") is the operation, the part before it is
 * the context.
 * <p>
 * <b>Reference</b> is a string succeeding the first &quot;#&quot; character
 * in the context. (The &quot;#&quot; symbol is not considered to be part of
 * the reference.)
 */
public final class MRL implements Serializable
{
	/**
	 * Conversion codes for setConversionType; the field default below is CT_QUARIVAN_XMAP_MESSAGE.
	 */
	public final static short CT_NO_CONVERSION = 0;
	public final static short CT_QUARIVAN_XMAP_MESSAGE = 1;
	public final static short CT_XML_NODE = 2;
	public final static short CT_JMS_MESSAGE = 3;
	public final static short CT_DATA_OBJECT = 4;

	/**
	 * Message type codes for setMessageType; MT_MESSAGE is the default.
	 */
	public final static short MT_MESSAGE = 0;
	public final static short MT_DBMESSAGE = 1;
	public final static short MT_RULE_CLASS = 2;
	public final static short MT_RULE_CHAIN = 3;

	private boolean arrayType = false;
	private String protocol = null;
	private String options = null;
	/**
	 * Kept only when no host token is parsed; the part-wise constructor overwrites it, even with
	 * null.
	 */
	private String host = "localhost";
	/**
	 * null means no port, which drops ":port" from the root locator; an empty string still adds a
	 * bare ":".
	 */
	private String port = null;
	private String topic = null;
	private String context = null;
	private String transportTopic = null;
	private String replyTransportTopic = null;
	private Object replyToDataSource = null;
	private short conversionType = CT_QUARIVAN_XMAP_MESSAGE;
	private short messageType = MT_MESSAGE;
	private String operation = null;
	private Attribute[] attributes;
	private String rootLocator;
	private IRule preRule = null;
	private IRule postRule = null;

	/**
	 * The hashcode value. Note that -1 means no value.
	 */
	private int hashCode = -1;

	/**
	 * Creates a <code>MRL</code> object from the specified <code>URL</code>
	 * object.
	 * <p>
	 * 
	 * @see java.net.URL
	 */
	public MRL(URL url) throws MalformedMRLException
	{
		// Rejected here because url.toString() would otherwise throw NullPointerException.
		if (url == null) {
			throw new MalformedMRLException("Malformed URL: The URL is null.");
		}
		// Only the string form is parsed, so it must contain "://"; a URL such as "mailto:x" is
		// rejected.
		parseSpec(url.toString());
	}

	public MRL(String spec) throws MalformedMRLException
	{
		parseSpec(spec);
	}

	/**
	 * Creates a <code>MRL</code> object from the <code>contextMRL</code> and
	 * <code>spec</code>. The <code>contextMRL.getRootLocator()</code> is
	 * prepended as a prefix to the specified <code>spec</code>.
	 * 
	 * @param contextMRL
	 *            The context MRL providing the root locator.
	 * @param spec
	 *            The topic portion of the new MRL
	 */
	public MRL(MRL contextMRL, String spec) throws MalformedMRLException
	{
		this(contextMRL.getRootLocator() + "/" + spec);
	}

	/**
	 * Creates an MRL from its parts.
	 * 
	 * @see #getRootLocator
	 * 
	 * 
	 * @param protocol
	 *            the protocol part - e.g.
	 *            <ul>
	 *            <li><code>murex:olk</code>
	 *            <li><code>murex:olk:log</code>
	 *            <li><code>ficc_jms</code>
	 *            <li><code>http</code>
	 *            </ul>
	 * @param host
	 *            The host to connection. In most cases this will be a message
	 *            server host. For in-process requests this may be left out.
	 * @param port
	 *            The port at the host. In most cases this will be a message
	 *            server port number.
	 * @param topic
	 *            The topic portion of the new MRL.
	 * @throws MalformedMRLException
	 *             Thrown if the attributes does not pass minimal verification.
	 */
	public MRL(String protocol, String host, String port, String topic)
		throws MalformedMRLException
	{
		// Delegates with null options, so the root locator has no "options@" part.
		this(protocol, host, port, null, topic);
	}

	/**
	 * Creates an MRL from its parts.
	 * 
	 * @see #getRootLocator
	 * 
	 * @param protocol
	 *            the protocol part - e.g.
	 *            <ul>
	 *            <li><code>murex:olk</code>
	 *            <li><code>murex:olk:log</code>
	 *            <li><code>ficc_jms</code>
	 *            <li><code>http</code>
	 *            </ul>
	 * @param host
	 *            The host to connection. In most cases this will be a message
	 *            server host. For in-process requests this may be left out.
	 * @param port
	 *            The port at the host. In most cases this will be a message
	 *            server port number. Set to <code>null</code> to indcate no
	 *            port number.
	 * @param options
	 *            Options containing security identity, transport topic, etc. cab be <code>null</code>
	 * @param topic
	 *            The topic portion of the new MRL.
	 * @throws MalformedMRLException
	 *             Thrown if the attributes does not pass minimal verification.
	 */
	public MRL(String protocol, String host, String port, String options, String topic)
		throws MalformedMRLException
	{
		// Lower-cased only on this path; parseSpec keeps the protocol's case, and equals compares
		// it exactly.
		this.protocol = protocol.toLowerCase();
		this.host = host;
		// topic must be non-null because parseTopic calls indexOf on it.
		parseTopic(topic);
		this.port = port;
		if (options != null) {
			this.options = options.trim();
		}
		// Must run last: it reads this.port and this.options, so both have to be assigned first.
		determineRootLocator(options);
	}

	private void parseSpec(String spec) throws MalformedMRLException
	{
		if (spec == null) {
			throw new MalformedMRLException("Malformed MRL: The MRL spec cannot be null.");
		}

		// The first "://" ends the protocol, so colons inside it, as in "murex:olk", are kept.
		int protocolIndex = spec.indexOf("://");

		if (protocolIndex == -1) {
			throw new MalformedMRLException(
				"Malformed MRL: The spec must include \"//\" - " + spec);
		}

		protocol = spec.substring(0, protocolIndex);

		// Skips the three characters of "://".
		String authorityPart = spec.substring(protocolIndex + 3);
		String addressPart;
		StringTokenizer stAddress;

		int optionsIndex = authorityPart.indexOf("@");
		// Options are split off when an "@" exists before any "?"; an "@" in the "?" part stays
		// there.
		int getIndex = authorityPart.indexOf("?");

		// Options are provided
		if ((optionsIndex != -1) && (getIndex == -1 || getIndex >= optionsIndex)) {
			options = authorityPart.substring(0, optionsIndex);

			// Get the address part
			addressPart = authorityPart.substring(optionsIndex + 1);
			// Address and topic are both taken from the text after "@".
			stAddress = new StringTokenizer(addressPart, "/");
		} else {
			addressPart = authorityPart;
			stAddress = new StringTokenizer(authorityPart, "/");
			options = null;
		}

		// We must have at least address.
		if (stAddress.hasMoreTokens() == false) {
			throw new MalformedMRLException("The address is not defined.");
		}

		// Extract topic
		int topicIndex = addressPart.indexOf("/");

		// Without a "/" there is no topic, and topic, context and operation stay null.
		if (topicIndex != -1) {
			topic = addressPart.substring(topicIndex + 1);
			parseTopic(topic);
		}

		// The tokenizer skips leading "/" characters, so the first non-empty segment is taken as
		// host[:port].
		String address = stAddress.nextToken();
		// Passes the raw options; determineRootLocator reads the field for the text it writes.
		parseAddress(protocol, options, address);
	}

	/**
	 * Splits the topic at the last "/" before any "?". Example: "a/b/op?x=1" gives context "a/b",
	 * operation "op" and the attribute x = 1. Without a "/", context is the whole topic including
	 * any "?" part, and operation is left unchanged.
	 */
	private void parseTopic(String topic)
	{
		this.topic = topic;
		int operationIndex = topic.indexOf("?");

		String tmpStr;

		// A "?" at position 0 is not a separator, so the whole topic is searched for "/".
		if (operationIndex > 0) {
			tmpStr = topic.substring(0, operationIndex);
		} else {
			tmpStr = topic;
		}

		// Extract the context from the topic
		int index = tmpStr.lastIndexOf("/");
		// A "/" at position 0 is not a separator either: "/op" gives context "/op" and no
		// operation.
		if (index > 0) {
			context = tmpStr.substring(0, index);
			operation = tmpStr.substring(index + 1);
		} else {
			context = this.topic;
		}

		// The attributes: name=value pairs separated by '&' after the "?" ("" for a bare name).
		StringTokenizer st = new StringTokenizer(
			operationIndex > 0 ? topic.substring(operationIndex + 1) : "", "&");
		attributes = new Attribute[st.countTokens()];
		for (int i = 0; i < attributes.length; i++) {
			String pair = st.nextToken();
			index = pair.indexOf("=");
			attributes[i] = index == -1 ? new Attribute(pair, "")
				: new Attribute(pair.substring(0, index), pair.substring(index + 1));
		}
	}

	private void parseAddress(String protocol, String options, String address)
	{
		// Default delimiters are whitespace; the nextToken(":") below switches the delimiter to
		// ":" for every later token.
		StringTokenizer st = new StringTokenizer(address);

		// The address is host[:port]
		if (st.hasMoreTokens()) {
			// Example: "foo:8080" gives host "foo" and port "8080"; text after a second ":" is
			// ignored.
			host = st.nextToken(":");

			if (host.startsWith("%%")) {
				host = "";
			}
		}

		// No ":" leaves port null, so no ":port" is added.
		if (st.hasMoreTokens()) {
			port = st.nextToken();

			// Empty but non-null, so the root locator still ends with ":".
			if (port.startsWith("%%")) {
				port = "";
			}
		}
		if (options != null)
			this.options = options.trim();

		// Runs after host and port are final because the root locator is built from them.
		determineRootLocator(options);
	}
	
	private void determineRootLocator(String options) 
	{
		if ((options == null) || (options.length() == 0)) {
			if (port != null) {
				rootLocator = protocol + "://" + host + ":" + port;
			} else {
				rootLocator = protocol + "://" + host;
			}
		} else {
			if (port != null) {
				rootLocator = protocol + "://" + this.options + "@" + host + ":" + port;
			} else {
				rootLocator = protocol + "://" + this.options + "@" + host;
			}
		}
	}

	/**
	 * Gets the protcol part.
	 */
	public String getProtocol()
	{
		return protocol;
	}

	public String getOptions()
	{
		return options;
	}

	/**
	 * Gets host part
	 */
	public String getHost()
	{
		return host;
	}

	/**
	 * Gets port part
	 */
	public String getPort()
	{
		return port;
	}

	/**
	 * Gets port number. If the port is not specified or it is not a valid
	 * integer then -1 is returned to indicate that the default port is used.
	 */
	public int getPortNumber()
	{
		// Integer.parseInt also throws NumberFormatException on null, empty and out-of-range text,
		// so a missing, "%%" or oversized port all give -1.
		try {
			return Integer.parseInt(port);
		} catch (NumberFormatException ex) {
			return -1; // default port
		}
	}

	/**
	 * Returns the MRL root locator. The MRL root locator is the MRL without the
	 * topic.
	 */
	public String getRootLocator()
	{
		return rootLocator;
	}

	/**
	 * Returns the topic portion of the MRL.
	 */
	public String getMRLTopic()
	{
		return topic;
	}

	/**
	 * Gets the context, i.e. the topic without the trailing operation, as
	 * specified in MRL: <code>http://host:port/context/operation</code>
	 */
	public String getContext()
	{
		return context;
	}

	/**
	 * Returns the reference part of the MRL, i.e. the part of the context
	 * following the first "#". Returns null if the context contains no "#".
	 */
	public String getReference()
	{
		// Needs a topic: context is null for an MRL parsed without one. Example: context
		// "orders#42" returns "42".
		int index = context.indexOf("#");

		if (index >= 0) {
			return (context.substring(index + 1));
		}
		return null;
	}

	/**
	 * Returns the message type.
	 * 
	 * @see #MT_DBMESSAGE
	 * @see #MT_MESSAGE
	 */
	public short getMessageType()
	{
		return messageType;
	}

	/**
	 * Sets MRL message type. The default is <code>MT_MESSAGE</code>.
	 * 
	 * @see #MT_DBMESSAGE
	 * @see #MT_MESSAGE
	 */
	public void setMessageType(short messageType)
	{
		this.messageType = messageType;
	}

	public String[][] getAttributes()
	{
		if (attributes == null)
			return null;
		String[][] attrList = new String[attributes.length][];
		for (int i = 0; i < attributes.length; i++) {
			attrList[i] = new String[] { attributes[i].name, attributes[i].value };
		}
		return attrList;
	}

	public void setAttributes(Attribute[] attributes)
	{
		this.attributes = attributes;
	}

	public void addAttribute(String name, String value)
	{
		// A parsed topic or setAttributes must have set the array first, since it is read. Each
		// call copies into a new array one longer.
		Attribute[] oldAttributes = attributes;
		int len = oldAttributes.length;
		attributes = new Attribute[len + 1];
		System.arraycopy(oldAttributes, 0, attributes, 0, len);
		attributes[len] = new Attribute(name, value);
	}

	/**
	 * Returns the attribute value for the specified attribute name. The lookup
	 * is a linear search on each invocation.
	 */
	public String getAttributeValue(String attributeName)
	{
		// The first entry whose name matches wins.
		if ((attributeName == null) || (attributes == null))
			return null;
		for (int i = 0; i < attributes.length; i++) {
			if (attributes[i].name.equals(attributeName)) {
				return attributes[i].value;
			}
		}
		return null;

	}

	/**
	 * Compares this MRL for equality with another object.
	 * <p>
	 * If the given object is not an MRL then this method immediately returns
	 * <code>false</code>. Two MRL objects are equal if they have the same
	 * context and the same protocol.
	 * 
	 * @param obj
	 *            the MRL to compare against.
	 * @return <code>true</code> if the objects are the same;
	 *         <code>false</code> otherwise.
	 */
	public boolean equals(Object obj)
	{
		// Host, port and options are not compared, so MRLs differing only in those are equal.
		if (!(obj instanceof MRL)) {
			return false;
		}
		MRL mrl2 = (MRL) obj;

		return (context == null ? mrl2.context == null : context.equals(mrl2.context))
			&& protocol.equals(mrl2.protocol);
	}

	/**
	 * Creates an integer suitable for hash table indexing. The hash code is
	 * computed from the protocol and context and is cached after
	 * the first call.
	 * 
	 * @return a hash code for this MRL.
	 */
	public synchronized int hashCode()
	{
		// -1 marks "not computed"; a sum that really is -1 is recomputed each call but gives the
		// same value. The cache holds because these fields are set only during construction.
		if (hashCode != -1)
			return hashCode;
		// A plain sum of String hashes; int overflow wraps.
		int h = 0;

		if (protocol != null) {
			h += protocol.hashCode();
		}
		
		if (context != null) {
			h += context.hashCode();
		}

		hashCode = h;
		return hashCode;
	}

	// /////////////////////////////////////////
	// MGEN extensions
	// /////////////////////////////////////////

	/**
	 * Returns the transport topic associated with the response of this MRL.
	 * This attribute is optional. If it has not been set, then this method
	 * returns <code>null</code>.
	 */
	public String getTransportTopic()
	{
		return transportTopic;
	}

	/**
	 * Sets the transport topic associated with the response of this MRL.
	 */
	public void setTransportTopic(String transportTopic)
	{
		this.transportTopic = transportTopic;
	}

	/**
	 * Returns the topic to which the reply must be sent, or <code>null</code>
	 * if it has not been set.
	 */
	public String getReplyTransportTopic()
	{
		return replyTransportTopic;
	}

	/**
	 * Sets the topic to which the reply message must be sent.
	 */
	public void setReplyTransportTopic(String replyTransportTopic)
	{
		this.replyTransportTopic = replyTransportTopic;
	}

	/**
	 * Gets the "reply-to" data source as set by setReplyTo(...). If it has not
	 * been set then it returns <code>null</code>.
	 */
	public Object getReplyTo()
	{
		return replyToDataSource;
	}

	/**
	 * Sets the data source for the "reply-to" field. This field specifies a
	 * source for receiving responses; it is null if no response is from this
	 * request expected.
	 * 
	 * @param dataSource
	 *            Implementation dependent data source. For JMS this will be a
	 *            "reply-to" Destination object.
	 */
	public void setReplyTo(Object dataSource)
	{
		this.replyToDataSource = dataSource;
	}

	/**
	 * Sets the conversion type.
	 * 
	 * @param conversionType
	 *            The type to which the received message gets converted.
	 * @see #CT_NO_CONVERSION
	 * @see #CT_JMS_MESSAGE
	 * @see #CT_QUARIVAN_XMAP_MESSAGE
	 * @see #CT_XML_NODE
	 * @see #CT_DATA_OBJECT
	 */
	public void setConversionType(short conversionType)
	{
		this.conversionType = conversionType;
	}

	/**
	 * Returns the conversion type.
	 * 
	 * @return The conversion type.
	 * @see #CT_NO_CONVERSION
	 * @see #CT_JMS_MESSAGE
	 * @see #CT_QUARIVAN_XMAP_MESSAGE
	 * @see #CT_XML_NODE
	 * @see #CT_DATA_OBJECT
	 */
	public short getConversionType()
	{
		return conversionType;
	}

	/**
	 * Returns the operation retrieved from the MRL.
	 */
	public String getOperation()
	{
		return operation;
	}

	/**
	 * Sets pre-rule. Pre-rule is applied before the MRL is dispatched.
	 * 
	 * @see #getPreRule()
	 */
	public void setPreRule(IRule rule)
	{
		preRule = rule;
	}

	/**
	 * Gets the pre-rule.
	 * 
	 * @see #setPreRule(IRule)
	 */
	public IRule getPreRule()
	{
		return preRule;
	}

	/**
	 * Sets post-rule. Post-rule is applied to the content of the reply before
	 * the reply is returned to the client.
	 * 
	 * @see #getPostRule()
	 */
	public void setPostRule(IRule rule)
	{
		postRule = rule;
	}

	/**
	 * Gets the post-rule.
	 * 
	 * @see #setPostRule(IRule)
	 */
	public IRule getPostRule()
	{
		return postRule;
	}

	/**
	 * Returns true if the value associated with this MRL returns an array.
	 */
	public boolean isArrayType()
	{
		return arrayType;
	}

	/**
	 * Sets true if this MRL returns an array list. False by default.
	 */
	public void setArrayType(boolean isArrayType)
	{
		arrayType = isArrayType;
	}

	/**
	 * Returns the signature representing this MRL without options.
	 */
	public String toString()
	{
		String spec = getRootLocator();
		spec = spec + "/" + getMRLTopic();
		return spec;
	}

	/**
	 * Returns the signature representing this MRL including options.
	 */
	public String toString2()
	{
		String spec = getRootLocator();
		// Options are added again after the root as an extra path segment.
		if (getOptions() != null) {
			spec = spec + "/" + getOptions();
		}
		spec = spec + "/" + getMRLTopic();
		return spec;
	}

	/**
	 * Retuns the external form string of this MRL. It includes the transport
	 * topic.
	 */
	public String toExternalForm()
	{
		// Without a transport topic this is toString(); otherwise the transport topic takes the
		// place of the MRL topic after the root.
		if (getTransportTopic() == null) {
			return toString();
		}
		String spec = getRootLocator();
		spec = spec + "/" + getTransportTopic();
		return spec;
	}

	/**
	 * Retuns the external form string of this MRL. It includes the transport
	 * topic and the options.
	 */
	public String toExternalForm2()
	{
		// Falls back to toString(), not toString2(), so the extra options segment appears only
		// when a transport topic is set.
		if (getTransportTopic() == null) {
			return toString();
		}
		String spec = getRootLocator();
		if (getOptions() != null) {
			spec = spec + "/" + getOptions();
		}
		spec = spec + "/" + getTransportTopic();
		return spec;
	}

	public static void main(String args[])
	{
		try {
			MRL mrl = new MRL(
				"murex:olk:sample://foo/DB_MUREX_EXECUTIONS/execute");
			System.out.println(mrl);
			System.out.println(mrl.getAttributeValue("securityID"));
			System.out.println(mrl.getAttributeValue("xc"));

			String[][] attrList = mrl.getAttributes();
			for (int i = 0; i < attrList.length; i++) {
				System.out.println(attrList[i][0] + " = " + attrList[i][1]
						+ " lookup = "
						+ mrl.getAttributeValue(attrList[i][0]));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Mutable name/value pair held by setAttributes and addAttribute.
	 */
	public static class Attribute implements Serializable
	{
		public String name;
		public String value;

		public Attribute(String name, String value)
		{
			this.name = name;
			this.value = value;
		}
	}
}
