/*
 * Checks the grammar that SchemaParser derives from a document's DTD. This covers the type node
 * for each element with its content particles and occurrence bounds, the element name list,
 * attribute details, and the empty result when a document has no DOCTYPE. Each test parses a small
 * document through XMLEditor.createIBMDocument. It then flattens type nodes into strings with
 * content and occurs, so a whole content model compares in one assertion.
 */
package com.quarivan.ui.beans.xmleditor;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The "schema" grammar the parser builds from a DTD, as SchemaParser reads it.
 */
public class SchemaGrammarTest
{
	/**
	 * The system id is what a relative DTD reference such as 'book.dtd' resolves against; passing
	 * null only suits documents whose DTD is inline.
	 */
	private static SchemaParser parse(String xml, String systemId)
	{
		InputSource input = new InputSource(new StringReader(xml));
		input.setSystemId(systemId);
		return new SchemaParser(XMLEditor.createIBMDocument(input));
	}

	private static SchemaParser book()
	{
		// Using the resource's URL as the system id lets the parser find book.dtd next to book.xml
		// on the classpath.
		return parse("<!DOCTYPE book SYSTEM 'book.dtd'><book id='b'/>",
				SchemaGrammarTest.class.getResource("/xmleditor/book.xml").toString());
	}

	/** The type's content particles as "ref min..max", a group first as "order min..max". */
	private static List content(Node typeNode)
	{
		// Only "group" and "element" children are read and other node kinds are skipped; every
		// child of a group is cast to Element.
		List out = new ArrayList();
		for (Node n = typeNode.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeName().equals("group")) {
				out.add(occurs((Element) n, "order"));
				for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
					out.add(occurs((Element) c, "ref"));
				}
			} else if (n.getNodeName().equals("element")) {
				out.add(occurs((Element) n, "ref"));
			}
		}
		return out;
	}

	private static String occurs(Element e, String name)
	{
		return e.getAttribute(name) + " " + e.getAttribute("minOccurs") + ".." + e.getAttribute("maxOccurs");
	}

	@Test
	public void sequenceFoldsNestedGroupsIntoOccurrences()
	{
		SchemaParser schema = book();
		assertEquals(Arrays.asList("seq 1..1", "title 1..1", "author 1..*", "chapter 0..*",
				"appendix 0..*", "note 0..1"), content(schema.getTypeNode("book")));
		assertEquals(Arrays.asList("book", "title", "author", "chapter", "heading", "para", "em",
				"appendix", "note"), Arrays.asList(schema.getElementNames()));
	}

	@Test
	public void choiceCountsNamesMissingFromAnAlternativeAsOptional()
	{
		SchemaParser schema = parse("<!DOCTYPE r [<!ELEMENT r (a, (a | b), (c, c)?)+>"
				+ "<!ELEMENT a EMPTY><!ELEMENT b EMPTY><!ELEMENT c EMPTY>]><r/>", null);
		// Worked fold for (a, (a | b), (c, c)?)+: a appears once outside the choice and once in
		// one alternative, giving 1..2. b is missing from the other alternative, giving 0..1. The
		// optional pair of c gives 0..2, and the outer + becomes the sequence's 1..*.
		assertEquals(Arrays.asList("seq 1..*", "a 1..2", "b 0..1", "c 0..2"),
				content(schema.getTypeNode("r")));
	}

	@Test
	public void singleElementMixedTextAndEmptyContent()
	{
		SchemaParser schema = book();
		assertEquals(Arrays.asList("heading 1..1"), content(schema.getTypeNode("appendix")));
		// Mixed content is expected as a repeating choice group, while text-only and EMPTY types
		// have no particles and carry the kind in their content attribute.
		assertEquals(Arrays.asList("choice 0..*", "em 0..1"), content(schema.getTypeNode("para")));
		assertEquals("textOnly", ((Element) schema.getTypeNode("title")).getAttribute("content"));
		assertTrue(content(schema.getTypeNode("title")).isEmpty());
		assertEquals("empty", ((Element) schema.getTypeNode("note")).getAttribute("content"));
		// A lone parenthesised element under * yields no group; the repeat moves onto the element
		// as 0..*.
		assertEquals(Arrays.asList("x 0..*"), content(parse(
				"<!DOCTYPE r [<!ELEMENT r (x)*><!ELEMENT x EMPTY>]><r/>", null).getTypeNode("r")));
	}

	@Test
	public void attributesGiveRequiredEnumerationAndDefault()
	{
		SchemaParser schema = book();
		SchemaParser.AttributeInfo[] book = schema.getAttrInfo(null, schema.getTypeNode("book"));
		assertEquals("id", book[0].name);
		assertEquals("1..1", book[0].minOccurs + ".." + book[0].maxOccurs);
		assertNull(book[0].enumeration);
		assertEquals("lang", book[1].name);
		assertEquals("0..1", book[1].minOccurs + ".." + book[1].maxOccurs);
		assertEquals("en", book[1].defaultValue);
		assertEquals(Arrays.asList("en", "fr", "de"), Arrays.asList(book[1].enumeration));
		SchemaParser.AttributeInfo[] note = schema.getAttrInfo(null, schema.getTypeNode("note"));
		assertEquals("kind remark", note[0].name + " " + note[0].defaultValue);
	}

	@Test
	public void documentWithoutDoctypeHasNoGrammar()
	{
		Document doc = XMLEditor.createIBMDocument(new InputSource(new StringReader("<notes/>")));
		SchemaParser schema = new SchemaParser(doc);
		// With no DOCTYPE, the lookups return null or an empty array instead of throwing.
		assertNull(schema.getSchemaNode());
		assertEquals(0, schema.getElementNames().length);
		assertNull(schema.getTypeNode("notes"));
	}
}
