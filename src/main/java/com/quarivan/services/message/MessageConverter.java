package com.quarivan.services.message;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.jms.JMSException;
import javax.jms.TextMessage;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * MessageConverter converts XML messages into JMS text messages and back.
 */
public class MessageConverter
{
	/**
	 * Writes the XML node as text into the specified JMS TextMessage.
	 * @param fromXMLMessage XML node to convert
	 * @param toTextMessage JMS TextMessage whose text is set
	 * @param encoding Encoding named in the XML declaration; null for UTF-8
	 * @return The specified TextMessage
	 */
	public static TextMessage convertMessage(Node fromXMLMessage, TextMessage toTextMessage, String encoding)
		throws TransformerException, JMSException
	{
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, encoding == null ? "UTF-8" : encoding);
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(fromXMLMessage), new StreamResult(writer));
		toTextMessage.setText(writer.toString());
		return toTextMessage;
	}

	/**
	 * Reads the XML text of the specified JMS TextMessage.
	 * @param fromTextMessage JMS TextMessage holding an XML document
	 * @return The document element
	 */
	public static Node convertMessage(TextMessage fromTextMessage)
		throws ParserConfigurationException, SAXException, IOException, JMSException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder()
				.parse(new InputSource(new StringReader(fromTextMessage.getText()))).getDocumentElement();
	}
}
