package com.quarivan.util;

import com.quarivan.message.Datum;
import com.quarivan.message.XMapMessage;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * MessageConverter converts messages among JMS messages, XMapMessages, and
 * XML DOM nodes.
 *
 */
public class MessageConverter
{
	/**
	 * Built once when the class loads. It stays null if the parser cannot be configured, and
	 * getDocumentBuilder then returns null.
	 */
	protected static DocumentBuilder documentBuilder;
	static {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			documentBuilder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException ex) {
			ex.printStackTrace();
		}
		
	}

	/**
	 * Returns the cached DocumentBuilder. The initial document builder is
	 * created using DocumentBuilderFactory.newInstance().newDocumentBuilder().
	 * @return DocumentBuilder or null if can't instantiate.
	 */
	public static DocumentBuilder getDocumentBuilder()
	{
		return documentBuilder;
	}

	/**
	 * Converts the specified JMS message to XMapMessage.
	 * @param fromJMSMessage JMS MapMessage to convert
	 * @param toMapMessage XMapMessage to convert to. The values are added to it.
	 * @return The specified XMapMessage.
	 */
	public static XMapMessage convertJMS2XMapMessage(MapMessage fromJMSMessage, XMapMessage toMapMessage) throws JMSException
	{
		Enumeration enumeration = fromJMSMessage.getMapNames();
		while (enumeration.hasMoreElements()) {
			String name = (String) enumeration.nextElement();
			// Values keep their JMS object types and are added to whatever the target already
			// holds. A nested map becomes a nested XMapMessage.
			toMapMessage.addValue(name, toXMapValue(fromJMSMessage.getObject(name)));
		}
		return toMapMessage;
	}

	/**
	 * Returns the value of a JMS map field as an XMapMessage value: a nested map, which the JMS
	 * provider (ActiveMQ) carries as a java.util.Map, becomes a nested XMapMessage.
	 */
	public static Object toXMapValue(Object value)
	{
		if (!(value instanceof Map)) {
			return value;
		}
		XMapMessage mapMessage = new XMapMessage();
		for (Object name : ((Map) value).keySet()) {
			mapMessage.addValue((String) name, toXMapValue(((Map) value).get(name)));
		}
		return mapMessage;
	}

	/**
	 * Converts the specified XMapMessage to JMS MapMessage.
	 * @param fromMapMessage XMapMessage to convert
	 * @param toJMSMessage JMS MapMessage to convert to. The values are set in it.
	 * @return The specified JMS MapMessage.
	 */
	public static MapMessage convertXMap2JMSMessage(XMapMessage fromMapMessage, MapMessage toJMSMessage) throws JMSException
	{
		Datum[] data = fromMapMessage.getAllData();
		for (int i = 0; i < data.length; i++) {
			// MapMessage keeps one value per name, so a later datum with the same name overwrites
			// an earlier one.
			toJMSMessage.setObject(data[i].getName(), toJMSValue(data[i].getValue()));
		}
		return toJMSMessage;
	}

	/**
	 * Returns the value of an XMapMessage datum as a JMS map field value: a nested XMapMessage
	 * becomes a java.util.Map.
	 */
	private static Object toJMSValue(Object value)
	{
		if (!(value instanceof XMapMessage)) {
			return value;
		}
		Map map = new HashMap();
		Datum[] data = ((XMapMessage) value).getAllData();
		for (int i = 0; i < data.length; i++) {
			map.put(data[i].getName(), toJMSValue(data[i].getValue()));
		}
		return map;
	}

	/**
	 * Converts JMS MapMessage to XML and returns the result XML node.
	 * JMS MapMessage fields are converted to attributes in the XML node. The
	 * following example shows JMS MapMessage x=1 and y=abc in XML format.
	 * <p>
	 * 	<code>&lt;root x="1" y="abc" /&gt;</code>
	 * @param fromJMSMessage JMS MapMessage to convert to XML message
	 * @param toXMLMessage XML DOM Node to convert to. It may be null. If null then a
	 *   new "root" element in a new document is created. The existing one is
	 *   returned otherwise. If the specified "from" is null then the specified
	 *   "to" node is returned.
	 * @return The converted XML Node
	 * @throws JMSException Thrown if the JMS Message is invalid.
	 */
	public static Node convertJMS2XMLMessage(MapMessage fromJMSMessage, Node toXMLMessage) throws JMSException
	{
		if (fromJMSMessage == null) {
			return toXMLMessage;
		}
		
		Document document;

		// If specified "to" node is null then instantiate
		if (toXMLMessage == null) {
			// The shared documentBuilder is used only here, when the caller passes no node.
			document = documentBuilder.newDocument();
			toXMLMessage = document.createElement("root");
			document.appendChild(toXMLMessage);
		} else {
			// Attributes must come from the node's owner document, because DOM rejects nodes from
			// another document.
			document = toXMLMessage.getOwnerDocument();
		}
		
		NamedNodeMap attrMap = toXMLMessage.getAttributes();

		Enumeration enumeration = fromJMSMessage.getMapNames();
		while (enumeration.hasMoreElements()) {
			String name = (String) enumeration.nextElement();
			Object field = fromJMSMessage.getObject(name);
			Attr attr = document.createAttribute(name);
			// Every value becomes text; for example, Integer 1 becomes "1". A null field value
			// throws NullPointerException here.
			attr.setNodeValue(field.toString());
			// An existing attribute with the same name is replaced.
			attrMap.setNamedItem(attr);
		}
		return toXMLMessage;
	}

	/**
	 * Converts XML node to JMS MapMessage and returns the result MapMessage.
	 * The node attributes are set as string fields in the following manner.
	 * <p> 
	 *   &lt;Name attr1="value" attr2="value" ... /&gt;
	 *   
	 * @param fromXMLMessage XML DOM Node to convert to JMS MapMessage
	 * @param toJMSMessage JMS MapMessage to convert to. If null then null is
	 *   returned. If the specified "from" is null then the specified "to" is
	 *   returned.
	 * @return The converted JMS MapMessage
	 * @throws JMSException Thrown if the JMS Message is invalid.
	 */
	public static MapMessage convertXML2JMSMessage(Node fromXMLMessage, MapMessage toJMSMessage) throws JMSException
	{
		if (fromXMLMessage == null) {
			return toJMSMessage;
		}
		
		NamedNodeMap attrMap = null;
		
		// If the specified "to" JMS Message object is null then
		// return null. JMS MapMessage must be instantiated by
		// the caller.
		if (toJMSMessage == null) {
			return null;
		}
		
		// getAttributes returns null for nodes that are not elements, so fromXMLMessage needs to
		// be an element.
		attrMap = fromXMLMessage.getAttributes();
		for (int i = 0; i < attrMap.getLength(); i++) {
			Attr attr = (Attr) attrMap.item(i);
			String name = attr.getName();
			String value = attr.getValue();
			// All values are set as strings, so a round trip through XML turns the int x=1 into
			// the string "1".
			toJMSMessage.setString(name, value);
		}
		return toJMSMessage;
	}

}
