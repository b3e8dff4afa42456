/*
 * Reads element and attribute declarations from a DOM tree shaped as a "schema" node whose
 * "element" children carry a "name" attribute and a "type" child, with "attribute" nodes under
 * that type. The Document constructor locates the schema node by descending first children, and
 * every query reads from that node. getTypeNode picks an element's type node, and getAttributes
 * and getAttrInfo turn the type's attribute children into AttributeInfo records. extractNodes and
 * dump print the tree to standard output for inspection.
 */
package com.quarivan.ui.beans.xmleditor;

import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SchemaParser
{
	/**
	 * Source of indentation for extractNodes; the deepest printable level is bounded by this
	 * buffer's length divided by three.
	 */
	private static StringBuffer buffer = new StringBuffer(
			"                                                                         ");

	/**
	 * Plain record filled by getAttrInfo; defaultValue and enumeration stay null when the
	 * declaration has none.
	 */
	public static class AttributeInfo
	{
		public Node parentNode;
		public String name;
		public String value;
		public String defaultValue;
		public String minOccurs;
		public String maxOccurs;
		public String[] enumeration;
		public Attr attr;
	}

	private Document document = null;
	private Node schemaNode;

	public SchemaParser(Document doc)
	{
		if (doc != null)
		{
			// If no schema node is found, schemaNode stays null and every query returns null or an
			// empty array.
			Node schemaNode = getNodeByName(doc, "schema");
			setSchemaNode(schemaNode);
			this.document = doc;
		}
	}

	/**
	 * For callers that already hold the schema node; document stays null, so getRootNode returns
	 * null.
	 */
	public SchemaParser(Node schemaNode)
	{
		setSchemaNode(schemaNode);
	}

	public void setSchemaNode(Node schemaNode)
	{
		this.schemaNode = schemaNode;
	}

	public Node getSchemaNode()
	{
		return schemaNode;
	}

	public Node getTypeNode(Node node)
	{
		if (node == null)
		{
			return null;
		}
		else
		{
			return getTypeNode(node.getNodeName());
		}
	}

	/**
	 * Scans the schema's direct children for an "element" whose name matches, then takes that
	 * element's first child named "type". If a matching element has no such child, the scan goes
	 * on to later elements with the same name, and null comes back if none qualifies.
	 */
	public Node getTypeNode(String nodeName)
	{
		if ((schemaNode == null) || (nodeName == null))
		{
			return null;
		}

		Node typeNode = null;

		NodeList nodeList = schemaNode.getChildNodes();
		if (nodeList == null)
		{
			return typeNode;
		}

		for (int i = 0; i < nodeList.getLength(); i++)
		{
			Node child = nodeList.item(i);
			if (child.getNodeName().equals("element"))
			{
				NamedNodeMap map = child.getAttributes();
				// Each "element" child must carry a "name" attribute; without one, getValue is
				// called on null.
				Attr attr = (Attr) map.getNamedItem("name");
				if (nodeName.equals(attr.getValue()))
				{
					NodeList childNodeList = child.getChildNodes();
					for (int j = 0; j < childNodeList.getLength(); j++)
					{
						typeNode = childNodeList.item(j);
						if (typeNode.getNodeName().equals("type") == false)
						{
							typeNode = null;
						}
						else
						{
							break;
						}
					}
					if (typeNode != null)
						break;
				}
			}
		}
		return typeNode;
	}

	/**
	 * Names come back in document order; none without a schema node (a DTD that did not load).
	 * Each "element" child needs a "name" attribute.
	 */
	public String[] getElementNames()
	{
		if (schemaNode == null)
		{
			return new String[0];
		}
		NodeList nodeList = schemaNode.getChildNodes();
		ArrayList elementList = new ArrayList(nodeList.getLength());

		for (int i = 0; i < nodeList.getLength(); i++)
		{
			Node node = nodeList.item(i);
			if (node.getNodeName().equals("element"))
			{
				NamedNodeMap map = node.getAttributes();
				Attr attr = (Attr) map.getNamedItem("name");
				elementList.add(attr.getValue());
			}
		}

		return (String[]) elementList.toArray(new String[0]);
	}


	/**
	 * Returns the type's "attribute" children in document order; a null type gives null, which
	 * getAttrInfo turns into an empty array.
	 */
	public Node[] getAttributes(Node typeNode)
	{
		if (typeNode == null)
		{
			return null;
		}

		// get attributes
		typeNode.getAttributes();
		NodeList typeNodeList = typeNode.getChildNodes();
		Node groupNode = null;
		ArrayList attributeList = new ArrayList(typeNodeList.getLength());
		for (int i = 0; i < typeNodeList.getLength(); i++)
		{
			Node node = typeNodeList.item(i);
			if (node.getNodeName().equals("group"))
			{
				groupNode = node;
			}
			else if (node.getNodeName().equals("attribute"))
			{
				attributeList.add(node);
			}
		}

		return (Node[]) attributeList.toArray(new Node[0]);
	}

	/**
	 * Builds one AttributeInfo per attribute child. "name", "minOccurs" and "maxOccurs" must be
	 * present, while "default" is optional.
	 */
	public AttributeInfo[] getAttrInfo(Node parentNode, Node typeNode)
	{
		Node dataTypeNode = null;
		String defaultValue = null;
		String[] enumeration;
		String attrName = null;

		Node[] attributeNodes = getAttributes(typeNode);
		if (attributeNodes == null)
		{
			return new AttributeInfo[0];
		}

		// Store attribute nodes in AttributeInfo instances
		AttributeInfo[] attrInfoArray = new AttributeInfo[attributeNodes.length];
		for (int i = 0; i < attributeNodes.length; i++)
		{
			AttributeInfo attrInfo = new AttributeInfo();
			attrInfoArray[i] = attrInfo;
			attrInfo.parentNode = parentNode;
			Node node = attributeNodes[i];
			NamedNodeMap attrMap = node.getAttributes();
			Attr attribute = (Attr) attrMap.getNamedItem("name");
			attrInfo.name = attribute.getValue();
			attribute = (Attr) attrMap.getNamedItem("default");
			if (attribute != null)
			{
				attrInfo.defaultValue = attribute.getValue();
			}
			attribute = (Attr) attrMap.getNamedItem("minOccurs");
			attrInfo.minOccurs = attribute.getValue();
			attribute = (Attr) attrMap.getNamedItem("maxOccurs");
			attrInfo.maxOccurs = attribute.getValue();
			// get enumerated values from the first child node
			NodeList dataTypeNodeList = node.getChildNodes();
			dataTypeNode = null;
			// The loop stops after item(0), so only the first child is examined, and a node with
			// no children leaves enumeration null.
			for (int j = 0; j < dataTypeNodeList.getLength(); j++)
			{
				dataTypeNode = dataTypeNodeList.item(j);
				break;
			}
			if (dataTypeNode != null)
			{
				// Each child must carry a "value" attribute; children with values a, b and c give
				// {"a", "b", "c"} in that order.
				NodeList enumNodeList = dataTypeNode.getChildNodes();
				enumeration = new String[enumNodeList.getLength()];
				for (int k = 0; k < enumNodeList.getLength(); k++)
				{
					Node enumNode = enumNodeList.item(k);
					NamedNodeMap enumMap = enumNode.getAttributes();
					Attr enumAttr = (Attr) enumMap.getNamedItem("value");
					enumeration[k] = enumAttr.getValue();
				}
				attrInfo.enumeration = enumeration;
			}
		}

		return (attrInfoArray);
	}

	// Follows only the first child at each level.
	private Node getNodeByName(Node node, String name)
	{
		if (node == null || name == null)
			return null;
		NodeList nodeList = node.getChildNodes();
		if (nodeList == null)
			return null;
		Node child = null;
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			child = nodeList.item(i);
			if (child.getNodeName().equals(name))
				break;
			return getNodeByName(child, name);
		}
		return child;
	}

	/**
	 * Document children come in document order, so when there is a DOCTYPE declaration the first
	 * child is that node rather than the root element.
	 */
	public Node getRootNode()
	{
		if (document == null)
			return null;

		NodeList nodeList = document.getChildNodes();
		return nodeList.item(0);
	}

	public static void extractNodes(Node node, int level)
	{

		if (node == null)
			return;

		System.out.println(buffer.substring(0, level * 3) + "<node> "
				+ node.getNodeName() + " = " + node.getNodeValue());
		NamedNodeMap map = node.getAttributes();
		if (map != null)
		{
			String attrLeadingSpace = buffer.substring(0, level * 3 + 3);
			for (int j = 0; j < map.getLength(); j++)
			{
				Attr attr = (Attr) map.item(j);
				if (attr != null)
					System.out.println(attrLeadingSpace + "<attr> "
							+ attr.getName() + " = " + attr.getValue());
			}
		}
		NodeList childNodeList = node.getChildNodes();
		if (childNodeList == null)
			return;
		for (int i = 0; i < childNodeList.getLength(); i++)
		{
			Node child = childNodeList.item(i);
			extractNodes(child, level + 1);
		}
	}
	
	
	/**
	 * Dumps all the nodes whose root is this schema node.
	 */
	public void dump()
	{
		extractNodes(schemaNode, 0);
	}
}
