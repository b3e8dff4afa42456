package com.quarivan.services.message;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * DataObjectParser parses the specified data object XML node
 * into a DataObjectSchema.
 */
public class DataObjectParser implements IDataObjectNames
{
	private String name;
	private DataObjectSchema schema = null;
	
	/**
	 * Constructs an instance of DataObjectParser.
	 * @param dataObjectParserNode XML parser node pointed by the root element node
	 * @param propertyParser PropertyParser
	 */
	public DataObjectParser( Node dataObjectParserNode, PropertyParser propertyParser )
	{
		reloadParser( dataObjectParserNode, propertyParser );
	}
	
	/**
	 * Resets DataObjectParser using the specified XML parser node.
	 * @param dataObjectParserNode XML parser node
	 * @param propertyParser PropertyParser
	 */
	public void reloadParser( Node dataObjectParserNode, PropertyParser propertyParser )
	{
		// Check for null XML configuration file
		if ( dataObjectParserNode == null )
			return;

		// Parse it.
		NamedNodeMap map = dataObjectParserNode.getAttributes();
		Attr attr = ( Attr ) map.getNamedItem( "Name" );
		if ( attr != null ) {
			name = attr.getValue();
		}
		
		// Without a PropertyParser the schema is built with a null property schema.
		PropertySchema propertySchema = null;
		if ( propertyParser != null )
			propertySchema = propertyParser.getSchema();
		// Each reload from a non-null node replaces the schema with a fresh one.
		schema = new DataObjectSchema( dataObjectParserNode, propertySchema );
	}

	/**
	 * Returns the DataObject schema.
	 */
	public DataObjectSchema getSchema()
	{
		return schema;
	}

}
