package com.quarivan.services.message;

import java.util.HashMap;
import java.util.Properties;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * PropertySchema defines the properties and their values
 * that are accessible by NafletSchema objects.
 * <p>
 * The following table describes the structure of the PropertySchema XML document.
 * <br>
 * </b>
 * <table border=1 cellspacing=0 width="100%" cellpadding="2">
 * <caption>PropertySchema XML Element Table</caption>
 * <thead>
 *	<tr bgcolor="#ccccff">
 *		<th>Element</th>
 *		<th>Attribute Name</th>
 *		<th width="82%">Attribute Description</th>
 *	</tr>
 * </thead>
 * <TBODY>
 * <tr>
 *	<td>PropertySchema</td>
 *	<td>Name</td>
 *	<td>
 *		PropertySchema name.
 *	</td>
 * </tr>
 * <tr>
 *	<td>Properties</td>
 *	<td>Name</td>
 *	<td>
 *		Properties name. A PropertySchema may contain more than one Properties element.
 *	</td>
 * </tr>
 *	<td>&lt;any element&gt;</td>
 *	<td>Name</td>
 *	<td>
 *		Property name. 
 *	</td>
 * <tr>
 *	<td></td>
 *	<td>Value</td>
 *	<td>
 *		Property value.
 *	</td>
 * </tr>
 * </TBODY>
 * </table>
 * </div>
 * <p>
 * Following is an example:
 * <p><div class = "code">
 * &lt;PropertySchema Name="PropertySchema for Testing"&gt;
 * <p>
 * &lt;Properties Name="StringType"&gt;
 * <blockquote>
 * &lt;CharVaryingSize Name = "Space" Value = "32"/&gt;<br>
 * &lt;ContentType Name="challenge" Value="format"/&gt;<br>
 * &lt;ContentType Name="reply" Value="short"/&gt;<br>
 * </blockquote>
 * &lt;/Properties%gt;
 * <p>
 * &lt;/PropertySchema%gt;
 * </div>
 * 
 */
public class PropertySchema implements IPropertyNames {

	/**
	 * The most recent schema node processed by this PropertySchema instance.
	 */
	private Node schemaNode;
	
	/**
	 * Schema name
	 */
	private String name;

	/**
	 * Map of Properties instances
	 */
	private HashMap propertiesMap;

	
	/**
	 * Creates a PropertySchema instance using the specified document node.
	 * 
	 * @param schemaNode
	 *            Schema XML document element node.
	 */
	public PropertySchema(Node schemaNode) {
		// The PropertySchema is built completely in the constructor, so lookups work as soon as it
		// returns.
		this.setSchemaNode(schemaNode);
	}

	/**
	 * Sets the schema node.
	 */
	public void setSchemaNode(Node schemaNode) {
		this.schemaNode = schemaNode;
		this.reloadSchema();
	}

	/**
	 * Reloads the schema with the cached node.
	 */
	public void reloadSchema() {
		// The name is cleared first, so a null node leaves the name null and the map unchanged.
		this.name = null;
		if (this.schemaNode == null) {
			return;
		}

		// <PropertySchema ...>
		NamedNodeMap map = this.schemaNode.getAttributes();
		Attr attr = (Attr) map.getNamedItem("Name");
		if (attr != null) {
			this.name = attr.getValue();
		}
		
		// The capacity is the total count of child nodes with load factor 1.0, which is never
		// fewer than the Properties elements, so the map does not rehash.
		this.propertiesMap = new HashMap(this.schemaNode.getChildNodes()
				.getLength(), (float) 1.0);
		for (Node node = this.schemaNode.getFirstChild(); node != null; node = node.getNextSibling()) {
			
			String nodeName = node.getNodeName();
	
			if (nodeName.equals("Properties")) {

				// <Properties ...>			
				map = node.getAttributes();
				attr = (Attr) map.getNamedItem("Name");
				String propertiesName = null;
				if (attr != null) {
					propertiesName = attr.getValue();
				}
				
				// Properties elements without a Name are skipped. A later element with the same
				// Name replaces the earlier one.
				if (propertiesName != null) {
					// A fresh Properties with no defaults for each Properties element.
					Properties properties = new Properties();
					Node propertyNode = node.getFirstChild();
					for (; propertyNode != null; propertyNode = propertyNode.getNextSibling()) {
						// Every child is passed, including whitespace text nodes; setProperty()
						// filters them. The element name of a property is never checked.
						PropertySchema.setProperty(propertyNode, properties);
					}
					this.propertiesMap.put(propertiesName, properties);
				}
			}
		}
	}
	
	/**
	 * Adds the property defined by the specified property node.
	 * @param propertyNode Property node. This method will take any child
	 * element node as the property. Name and Value attributes must exist,
	 * otherwise nothing is added.
	 * @param properties Properties to which the retrieved property is added.
	 * This method does not create the Properties instance. 
	 */
	private static void setProperty(Node propertyNode, Properties properties)
	{
		// Non-element nodes have no attribute map in DOM, so this check keeps getAttributes()
		// below from returning null.
		if (propertyNode.getNodeType() != Node.ELEMENT_NODE) {
			return;
		}
		NamedNodeMap map = propertyNode.getAttributes();
		Attr attr = (Attr) map.getNamedItem("Name");
		if (attr == null) {
			return;
		}
		String name = attr.getValue();
		attr = (Attr) map.getNamedItem("Value");
		if (attr == null) {
			return;
		}
		String value = attr.getValue();
		// A repeated Name within one Properties element overwrites the earlier value.
		properties.setProperty(name, value);
	}
	
	/**
	 * Returns the cached Properties instance defined in the schema.
	 * @param propertiesName
	 *            Properties name. This is the value of
	 *            Name attribute of the Properties element node.
	 * @return Cached Properties instance. Null if no properties with the
	 *         specified name are defined. Note that the Properties object is cached
	 * in this instance and thus is shared among all threads that use this node.
	 */
	public Properties getProperties(String propertiesName)
	{
		// This returns the cached instance itself, shared by every NafletSchema and partition that
		// looked it up.
		return (Properties) this.propertiesMap.get(propertiesName);
	}
	
	/**
	 * Returns the schema name
	 */
	public String getName() {
		return name;
	}
}
