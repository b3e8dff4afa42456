/*
 * Stand-in for Sun's old XML parser (com.sun.xml.tree.XmlDocument, Project X), which no
 * repository serves. It hands on to the JDK's own DOM: parsing through the JDK's
 * DocumentBuilder, writing through the JDK's identity Transformer. Only the members XMLEditor
 * calls.
 */
package com.sun.xml.tree;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlDocument
{
	private final Document document;

	private XmlDocument(Document document)
	{
		this.document = document;
	}

	/**
	 * Parses the input with the JDK's parser, validating against the DTD when asked.
	 * Parse errors are thrown as SAXParseException.
	 */
	public static XmlDocument createXmlDocument(InputSource input, boolean doValidation)
			throws IOException, SAXException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
		factory.setValidating(doValidation);
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			return new XmlDocument(builder.parse(input));
		} catch (ParserConfigurationException ex) {
			throw new SAXException(ex);
		}
	}

	/**
	 * Writes the document as UTF-8.
	 */
	public void write(OutputStream out) throws IOException
	{
		write(new OutputStreamWriter(out, "UTF-8"), "UTF-8");
	}

	/**
	 * Writes the document to the writer, declaring the given encoding.
	 */
	public void write(Writer out, String encoding) throws IOException
	{
		try {
			Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
			if (document.getDoctype() != null && document.getDoctype().getSystemId() != null) {
				transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM,
						document.getDoctype().getSystemId());
			}
			transformer.transform(new DOMSource(document), new StreamResult(out));
		} catch (TransformerException ex) {
			throw new IOException(ex.getMessage());
		}
		out.flush();
	}
}
