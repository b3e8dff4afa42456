package com.quarivan.ui.beans.xmleditor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.XMLDTDContentModelHandler;
import org.apache.xerces.xni.XMLString;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * A Xerces DOM parser that, when the grammar-access feature is set, puts the DTD's grammar into
 * the document as a "schema" element, the first child of the DOCTYPE node:
 * 
 * <pre>
 * &lt;schema&gt;
 *   &lt;element name="book"&gt;
 *     &lt;type content="elementOnly"&gt;
 *       &lt;group order="seq" minOccurs="1" maxOccurs="1"&gt;
 *         &lt;element ref="title" minOccurs="1" maxOccurs="1"/&gt; ...
 *       &lt;/group&gt;
 *       &lt;attribute name="lang" type="ENUMERATION" minOccurs="0" maxOccurs="1" default="en"&gt;
 *         &lt;datatype&gt;&lt;enumeration value="en"/&gt; ...&lt;/datatype&gt;
 *       &lt;/attribute&gt;
 *     &lt;/type&gt;
 *   &lt;/element&gt; ...
 * &lt;/schema&gt;
 * </pre>
 * 
 * A content model whose only particle is one element gives that element under the type instead
 * of a group. Nested groups are folded into the top group: each element gets the least and most
 * times it can occur there ("*" for unbounded), and the top group keeps its own order and
 * occurrence. Mixed content is a choice group; EMPTY, ANY and text-only content have no group.
 * An attribute is required (minOccurs 1) when declared #REQUIRED.
 */
class InternalParser extends DOMParser
{
	/**
	 * Xerces 1 made the grammar DOM under this feature; Xerces 2 does not know it, so this parser
	 * takes it and builds the grammar from the DTD declarations.
	 */
	static final String GRAMMAR_ACCESS = "http://apache.org/xml/features/domx/grammar-access";

	private boolean grammarAccess = false;

	/** Declarations by element name, in the order the DTD first names them. */
	private Map decls = new LinkedHashMap();

	/** The content model being read: open groups, and the particle an occurrence applies to. */
	private String currentModelName;
	private ArrayList groups = new ArrayList();
	private Particle lastParticle;

	/** One element's declarations. */
	private static class ElementDecl
	{
		String content = "any";
		Particle model;
		ArrayList attributes = new ArrayList();
	}

	/** An element (name set) or a group (name null) of a content model. */
	private static class Particle
	{
		String name;
		boolean choice;
		boolean mixed;
		int min = 1;
		int max = 1; // -1 unbounded
		ArrayList children = new ArrayList();
	}

	private ElementDecl getDecl(String name)
	{
		ElementDecl decl = (ElementDecl) decls.get(name);
		if (decl == null) {
			decl = new ElementDecl();
			decls.put(name, decl);
		}
		return decl;
	}

	public void setFeature(String featureId, boolean state)
			throws SAXNotRecognizedException, SAXNotSupportedException
	{
		if (GRAMMAR_ACCESS.equals(featureId)) {
			grammarAccess = state;
			return;
		}
		super.setFeature(featureId, state);
	}

	/**
	 * Parses, then adds the grammar of the DTD read to the document.
	 */
	public void parse(XMLInputSource inputSource) throws XNIException, IOException
	{
		decls.clear();
		super.parse(inputSource);
		if (grammarAccess) {
			addSchema(getDocument());
		}
	}

	/**
	 * The Xerces 2 form of Xerces 1's attlistDecl: also records the attribute for the grammar.
	 * The first declaration of an attribute is the binding one.
	 */
	public void attributeDecl(String elementName, String attributeName, String type,
			String[] enumeration, String defaultType, XMLString defaultValue,
			XMLString nonNormalizedDefaultValue, Augmentations augs) throws XNIException
	{
		super.attributeDecl(elementName, attributeName, type, enumeration, defaultType,
				defaultValue, nonNormalizedDefaultValue, augs);
		ArrayList attributes = getDecl(elementName).attributes;
		for (Iterator it = attributes.iterator(); it.hasNext();) {
			if (((Object[]) it.next())[0].equals(attributeName)) {
				return;
			}
		}
		attributes.add(new Object[] { attributeName, type, enumeration, defaultType,
				defaultValue != null ? defaultValue.toString() : null });
	}

	public void startContentModel(String elementName, Augmentations augs) throws XNIException
	{
		currentModelName = elementName;
		getDecl(elementName);
		groups.clear();
		lastParticle = null;
	}

	public void empty(Augmentations augs) throws XNIException
	{
		getDecl(currentModelName).content = "empty";
	}

	public void any(Augmentations augs) throws XNIException
	{
		getDecl(currentModelName).content = "any";
	}

	public void startGroup(Augmentations augs) throws XNIException
	{
		Particle group = new Particle();
		if (!groups.isEmpty()) {
			((Particle) groups.get(groups.size() - 1)).children.add(group);
		}
		groups.add(group);
	}

	public void pcdata(Augmentations augs) throws XNIException
	{
		((Particle) groups.get(groups.size() - 1)).mixed = true;
	}

	public void element(String elementName, Augmentations augs) throws XNIException
	{
		Particle particle = new Particle();
		particle.name = elementName;
		((Particle) groups.get(groups.size() - 1)).children.add(particle);
		lastParticle = particle;
	}

	public void separator(short separator, Augmentations augs) throws XNIException
	{
		((Particle) groups.get(groups.size() - 1)).choice = separator == XMLDTDContentModelHandler.SEPARATOR_CHOICE;
	}

	public void occurrence(short occurrence, Augmentations augs) throws XNIException
	{
		if (occurrence != XMLDTDContentModelHandler.OCCURS_ONE_OR_MORE) {
			lastParticle.min = 0;
		}
		if (occurrence != XMLDTDContentModelHandler.OCCURS_ZERO_OR_ONE) {
			lastParticle.max = -1;
		}
	}

	public void endGroup(Augmentations augs) throws XNIException
	{
		lastParticle = (Particle) groups.remove(groups.size() - 1);
		if (groups.isEmpty()) {
			// the top group closes the content model
			getDecl(currentModelName).model = lastParticle;
		}
	}

	/**
	 * Appends the grammar as the DOCTYPE's first child. A document without DOCTYPE gets none.
	 */
	private void addSchema(Document doc)
	{
		DocumentType docType = doc != null ? doc.getDoctype() : null;
		if (docType == null) {
			return;
		}
		Element schema = doc.createElement("schema");
		for (Iterator it = decls.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			ElementDecl decl = (ElementDecl) entry.getValue();
			Element element = doc.createElement("element");
			element.setAttribute("name", (String) entry.getKey());
			Element type = doc.createElement("type");
			element.appendChild(type);
			addContent(doc, type, decl);
			for (Iterator attrs = decl.attributes.iterator(); attrs.hasNext();) {
				type.appendChild(createAttribute(doc, (Object[]) attrs.next()));
			}
			schema.appendChild(element);
		}
		// A DOCTYPE node takes no children under the DOM's hierarchy check.
		CoreDocumentImpl core = (CoreDocumentImpl) doc;
		boolean errorChecking = core.getErrorChecking();
		core.setErrorChecking(false);
		docType.insertBefore(schema, docType.getFirstChild());
		core.setErrorChecking(errorChecking);
	}

	private void addContent(Document doc, Element type, ElementDecl decl)
	{
		Particle model = decl.model;
		if (model == null) {
			type.setAttribute("content", decl.content);
			return;
		}
		type.setAttribute("content", model.mixed ? (model.children.isEmpty() ? "textOnly" : "mixed")
				: "elementOnly");
		if (model.children.isEmpty()) {
			return;
		}
		Map counts = countChildren(model);
		if (!model.mixed && model.children.size() == 1 && ((Particle) model.children.get(0)).name != null) {
			// A single element: its occurrence times the group's
			String name = ((Particle) model.children.get(0)).name;
			int[] count = scale((int[]) counts.get(name), model.min, model.max);
			type.appendChild(createRef(doc, name, count));
			return;
		}
		Element group = doc.createElement("group");
		group.setAttribute("order", model.choice || model.mixed ? "choice" : "seq");
		setOccurs(group, new int[] { model.min, model.max });
		for (Iterator it = counts.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			group.appendChild(createRef(doc, (String) entry.getKey(), (int[]) entry.getValue()));
		}
		type.appendChild(group);
	}

	/**
	 * Least and most occurrences (-1 unbounded) of each element name in one occurrence of the
	 * group's content. In a sequence they add up; in a choice they are the least and most over
	 * the alternatives, where a name an alternative (or #PCDATA) lacks may occur no time.
	 */
	static Map countChildren(Particle group)
	{
		Map counts = new LinkedHashMap();
		int alternative = 0;
		for (Iterator it = group.children.iterator(); it.hasNext(); alternative++) {
			Particle child = (Particle) it.next();
			Map childCounts = new LinkedHashMap();
			if (child.name != null) {
				childCounts.put(child.name, new int[] { 1, 1 });
			} else {
				childCounts = countChildren(child);
			}
			for (Iterator names = childCounts.entrySet().iterator(); names.hasNext();) {
				Map.Entry entry = (Map.Entry) names.next();
				int[] count = scale((int[]) entry.getValue(), child.min, child.max);
				int[] total = (int[]) counts.get(entry.getKey());
				if (total == null) {
					if (group.choice && alternative > 0) {
						count[0] = 0;
					}
					counts.put(entry.getKey(), count);
				} else if (group.choice) {
					total[0] = Math.min(total[0], count[0]);
					total[1] = total[1] < 0 || count[1] < 0 ? -1 : Math.max(total[1], count[1]);
				} else {
					total[0] += count[0];
					total[1] = total[1] < 0 || count[1] < 0 ? -1 : total[1] + count[1];
				}
			}
			if (group.choice) {
				for (Iterator names = counts.keySet().iterator(); names.hasNext();) {
					Object name = names.next();
					if (!childCounts.containsKey(name)) {
						((int[]) counts.get(name))[0] = 0;
					}
				}
			}
		}
		if (group.mixed) {
			for (Iterator it = counts.values().iterator(); it.hasNext();) {
				((int[]) it.next())[0] = 0;
			}
		}
		return counts;
	}

	private static int[] scale(int[] count, int min, int max)
	{
		return new int[] { count[0] * min, count[1] < 0 || max < 0 ? -1 : count[1] * max };
	}

	private static Element createRef(Document doc, String name, int[] count)
	{
		Element ref = doc.createElement("element");
		ref.setAttribute("ref", name);
		setOccurs(ref, count);
		return ref;
	}

	private static void setOccurs(Element element, int[] count)
	{
		element.setAttribute("minOccurs", String.valueOf(count[0]));
		element.setAttribute("maxOccurs", count[1] < 0 ? "*" : String.valueOf(count[1]));
	}

	private static Element createAttribute(Document doc, Object[] attr)
	{
		Element attribute = doc.createElement("attribute");
		attribute.setAttribute("name", (String) attr[0]);
		attribute.setAttribute("type", (String) attr[1]);
		attribute.setAttribute("minOccurs", "#REQUIRED".equals(attr[3]) ? "1" : "0");
		attribute.setAttribute("maxOccurs", "1");
		if (attr[4] != null) {
			attribute.setAttribute("default", (String) attr[4]);
		}
		String[] enumeration = (String[]) attr[2];
		if (enumeration != null) {
			Element datatype = doc.createElement("datatype");
			for (int i = 0; i < enumeration.length; i++) {
				Element value = doc.createElement("enumeration");
				value.setAttribute("value", enumeration[i]);
				datatype.appendChild(value);
			}
			attribute.appendChild(datatype);
		}
		return attribute;
	}
}
