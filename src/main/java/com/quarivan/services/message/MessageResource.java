/*
 * Loads a framework configuration XML document from a URL and builds the parsers for its sections,
 * which the getters then expose. Parsing picks the first element of the document as root and
 * records its direct children by exact, case-sensitive name. Once the scan ends, the data object,
 * connection pool, message and naflet parsers are built, each receiving the property parser. Any
 * getter returns null when its section is absent or the document could not be read.
 */
package com.quarivan.services.message;

import com.quarivan.services.IMessageResource;

import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class MessageResource implements IMessageResource
{
	private boolean debug = false;
	private String name;
	private MessageParser messageParser;
	private NafletParser nafletParser;
	private ConnectionPoolParser connectionPoolParser;
	private PropertyParser propertyParser;
	private DataObjectParser dataObjectParser;

	/**
	 * Creates a MessageResource containing configuration objects specified in
	 * the given URL resource.
	 * 
	 * @param frameworkXMLResourceURL
	 *            A framework configuration XML resource URL.
	 */
	public MessageResource(URL frameworkXMLResourceURL)
	{
		reloadFrameworkResources(frameworkXMLResourceURL);
	}

	/**
	 * Resets name, then returns early with the parser fields left as they were when the URL is
	 * null, parsing fails or there is no root element.
	 */
	private void reloadFrameworkResources(URL frameworkXMLResourceURL)
	{
		name = null;
		if (frameworkXMLResourceURL == null) {
			return;
		}
		Document doc = createDocument(frameworkXMLResourceURL);
		if (doc == null) {
			return;
		}
		// Takes the first element child, skipping comments or processing instructions that precede
		// the root element.
		Node rootNode = null;
		for (Node node = doc.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				rootNode = node;
				break;
			}
		}
		if (rootNode == null) {
			return;
		}
		Node messageParserNode = null;
		Node connectionPoolNode = null;
		Node dataObjectNode = null;
		Node nafletNode = null;

		// If a section name repeats, the later node wins; a repeated PropertiesList builds a new
		// PropertyParser each time, so the last one is kept.
		for (Node node = rootNode.getFirstChild(); node != null; node = node.getNextSibling()) {
			String nodeName = node.getNodeName();
			if (nodeName.equals("MessageParser")) {
				messageParserNode = node;
			} else if (nodeName.equals("Naflets")) {
				nafletNode = node;
			} else if (nodeName.equals("ConnectionPools")) {
				connectionPoolNode = node;
			} else if (nodeName.equals("PropertiesList")) {
				this.propertyParser = new PropertyParser(node);
			} else if (nodeName.equals("DataObjects")) {
				dataObjectNode = node;
			}
		}

		// Building waits until the scan ends so every parser gets the property parser even when
		// PropertiesList follows its section; the data object parser is built before the message
		// parser, which reads its schema.
		if (dataObjectNode != null) {
			dataObjectParser = new DataObjectParser(dataObjectNode, propertyParser);
		}
		if (connectionPoolNode != null) {
			connectionPoolParser = new ConnectionPoolParser(connectionPoolNode, propertyParser);
		}
		if (messageParserNode != null) {
			messageParser = new MessageParser(messageParserNode, dataObjectParser, propertyParser);
		}
		if (nafletNode != null) {
			nafletParser = new NafletParser(nafletNode, propertyParser);
		}
	}
	
	/**
	 * Returns null after printing the stack trace when the URL is null or reading, parsing or
	 * parser configuration fails.
	 */
	private static Document createDocument(URL url)
	{
		if (url == null) {
			return null;
		}
		Document doc = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(url.toString());
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (SAXException ex) {
			ex.printStackTrace();
		} catch (ParserConfigurationException ex) {
			ex.printStackTrace();
		}
		return doc;

	}

	@Override
	public MessageParser getMessageParser()
	{
		return messageParser;
	}

	@Override
	public NafletParser getNafletParser()
	{
		return nafletParser;
	}

	@Override
	public ConnectionPoolParser getConnectionPoolParser()
	{
		return connectionPoolParser;
	}

	@Override
	public PropertyParser getPropertyParser()
	{
		return propertyParser;
	}

	@Override
	public DataObjectParser getDataObjectParser()
	{
		return dataObjectParser;
	}
}
