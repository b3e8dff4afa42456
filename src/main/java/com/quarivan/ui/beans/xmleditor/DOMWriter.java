/*
 * Walks a DOM tree recursively and prints each node kind as markup through one PrintWriter, which
 * wraps the stream in the chosen encoding. print starts the walk and flushes; write dispatches on
 * node type and hands DOCTYPE text to writeDocType, attribute order to sortAttributes and
 * character escaping to escape. The walk reads only two kinds of state: the canonical flag, fixed
 * at construction, and the DOCTYPE overrides set by setDTDFileName.
 */
package com.quarivan.ui.beans.xmleditor;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Comparator;

import org.w3c.dom.Attr;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;

/**
 * Writes a DOM tree as XML text in the given encoding. Canonical output has no XML declaration
 * and no DOCTYPE, sorts attributes by name, writes CDATA sections as text and expands entity
 * references. Attributes the DTD defaulted (not specified in the source) are left out.
 */
public class DOMWriter
{
	private PrintWriter out;
	private String encoding;
	private boolean canonical;
	private String docTypeName;
	private String externalID;
	private String dtdFileName;

	public DOMWriter(String encoding, boolean canonical, OutputStream outputStream)
			throws UnsupportedEncodingException
	{
		this.encoding = encoding;
		this.canonical = canonical;
		// An unknown encoding name makes OutputStreamWriter throw UnsupportedEncodingException
		// here, before anything is written.
		out = new PrintWriter(new OutputStreamWriter(outputStream, encoding));
	}

	/**
	 * Sets the DOCTYPE written ahead of the root element, for example ("book", "SYSTEM",
	 * "book.dtd") gives <!DOCTYPE book SYSTEM "book.dtd">. A null file name writes the name only.
	 */
	public void setDTDFileName(String docTypeName, String externalID, String dtdFileName)
	{
		this.docTypeName = docTypeName;
		this.externalID = externalID;
		this.dtdFileName = dtdFileName;
	}

	/**
	 * Writes the node and its subtree, then flushes.
	 */
	public void print(Node node)
	{
		write(node);
		out.flush();
	}

	private void write(Node node)
	{
		if (node == null) {
			return;
		}
		switch (node.getNodeType()) {
		case Node.DOCUMENT_NODE:
			if (!canonical) {
				out.print("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n");
			}
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
				write(child);
				// Non-canonical output puts each top-level node on its own line; the DOCTYPE is
				// skipped here because writeDocType already ends with a newline.
				if (!canonical && child.getNodeType() != Node.DOCUMENT_TYPE_NODE) {
					out.print('\n');
				}
			}
			break;
		case Node.DOCUMENT_TYPE_NODE:
			if (!canonical) {
				writeDocType((DocumentType) node);
			}
			break;
		case Node.ELEMENT_NODE:
			out.print('<' + node.getNodeName());
			Attr[] attrs = sortAttributes(node.getAttributes());
			for (int i = 0; i < attrs.length; i++) {
				if (attrs[i].getSpecified()) {
					out.print(' ' + attrs[i].getNodeName() + "=\"" + escape(attrs[i].getNodeValue(), true)
							+ '"');
				}
			}
			// An element with no children, text included, gets the short form, e.g. <a/>; an
			// element holding an empty text node still gets start and end tags.
			if (node.getFirstChild() == null) {
				out.print("/>");
				break;
			}
			out.print('>');
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
				write(child);
			}
			out.print("</" + node.getNodeName() + '>');
			break;
		case Node.TEXT_NODE:
			out.print(escape(node.getNodeValue(), false));
			break;
		case Node.CDATA_SECTION_NODE:
			if (canonical) {
				out.print(escape(node.getNodeValue(), false));
			} else {
				// Outside canonical mode the content is kept verbatim inside the section, so no
				// escaping is applied.
				out.print("<![CDATA[" + node.getNodeValue() + "]]>");
			}
			break;
		case Node.COMMENT_NODE:
			out.print("<!--" + node.getNodeValue() + "-->");
			break;
		case Node.PROCESSING_INSTRUCTION_NODE:
			ProcessingInstruction pi = (ProcessingInstruction) node;
			String data = pi.getData();
			out.print("<?" + pi.getTarget() + (data == null || data.length() == 0 ? "" : " " + data)
					+ "?>");
			break;
		case Node.ENTITY_REFERENCE_NODE:
			if (canonical) {
				for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
					write(child);
				}
			} else {
				out.print('&' + node.getNodeName() + ';');
			}
			break;
		default:
			break;
		}
	}

	private void writeDocType(DocumentType docType)
	{
		String name = docTypeName != null ? docTypeName : docType.getName();
		out.print("<!DOCTYPE " + name);
		if (dtdFileName != null) {
			// With a file name but no external ID the keyword defaults to SYSTEM, e.g. ("book",
			// null, "book.dtd") gives <!DOCTYPE book SYSTEM "book.dtd">.
			out.print(' ' + (externalID != null ? externalID : "SYSTEM") + " \"" + dtdFileName + '"');
		}
		// The internal subset comes from the parsed document, not from setDTDFileName, so it is
		// kept even when the name and file are overridden.
		String subset = docType.getInternalSubset();
		if (subset != null && subset.length() > 0) {
			out.print(" [" + subset + ']');
		}
		out.print(">\n");
	}

	private Attr[] sortAttributes(NamedNodeMap map)
	{
		int len = map != null ? map.getLength() : 0;
		Attr[] attrs = new Attr[len];
		for (int i = 0; i < len; i++) {
			attrs[i] = (Attr) map.item(i);
		}
		// Without canonical mode attributes keep the map's order; String.compareTo orders by
		// UTF-16 code units, so uppercase names sort before lowercase.
		if (canonical) {
			Arrays.sort(attrs, new Comparator<Attr>()
			{
				public int compare(Attr a, Attr b)
				{
					return a.getNodeName().compareTo(b.getNodeName());
				}
			});
		}
		return attrs;
	}

	private static String escape(String s, boolean attribute)
	{
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				// Double quotes are escaped only in attribute values, which this writer always
				// delimits with double quotes; single quotes are never escaped.
				sb.append(attribute ? "&quot;" : "\"");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
