package com.quarivan.services.message;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * PropertyParser parses a property definition XML document.
 * 
 */
public class PropertyParser implements IPropertyNames {

	/**
	 * PropertyParser name.
	 */
	private String name;

	/**
	 * PropertySchema instance containing the property definitions.
	 */
	private PropertySchema schema = null;

	/**
	 * Constructs a new parser object from the specified node containing
	 * the property definitions.
	 * @param propertyParserNode
	 *            Property parser document element node.
	 */
	public PropertyParser(Node propertyParserNode) {

		// Parse the property parser node.
		this.reloadParser(propertyParserNode);
	}
	
	/**
	 * Reloads the property parser definition.
	 * @param propertyParserNode Parser node
	 */
	public void reloadParser(Node propertyParserNode) {

		// A null node leaves name and schema unchanged, so getSchema() returns null until a node
		// is loaded.
		if (propertyParserNode == null) {
			return;
		}
		
		NamedNodeMap map = propertyParserNode.getAttributes();
		Attr attr = (Attr) map.getNamedItem("Name");
		if (attr != null) {
			this.name = attr.getValue();
		}
		
		// Each reload replaces the schema. The name keeps its old value if the new node has no
		// Name attribute.
		this.schema = new PropertySchema(propertyParserNode);
	}

	/**
	 * Returns the property schema of this parser.
	 * @return Property schema. Null if no parser node has been loaded.
	 */
	public PropertySchema getSchema() {
		return schema;
	}
}
