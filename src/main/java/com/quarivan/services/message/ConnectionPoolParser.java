/*
 * Reads the Name and PropertiesName attributes of a connection pool element and builds a
 * ConnectionPoolSchema from the same node. The schema receives the property schema taken from the
 * given PropertyParser.
 */
package com.quarivan.services.message;

import java.util.Properties;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * ConnectionPoolParser parses the specified connection pool XML node
 * into a ConnectionPoolSchema.
 */
public class ConnectionPoolParser implements IConnectionPoolNames
{
	private String name;
	private Properties properties = null;
	private ConnectionPoolSchema schema = null;
	private PropertyParser propertyParser = null;

	public ConnectionPoolParser( Node connectionPoolParserNode, PropertyParser propertyParser )
	{
		reloadParser( connectionPoolParserNode, propertyParser );
	}

	public void reloadParser( Node connectionPoolParserNode, PropertyParser propertyParser )
	{
		// The parser reference is replaced even when the node is null; in that case the earlier
		// name, properties and schema stay in place.
		this.propertyParser = propertyParser;
		
		// Check for null XML configuration file
		if ( connectionPoolParserNode == null )
			return;

		// Get the property schema
		PropertySchema propertySchema = null;
		// With no PropertyParser, the schema gets a null property schema and the named properties
		// are not looked up.
		if ( propertyParser != null )
			propertySchema = propertyParser.getSchema();

		NamedNodeMap map = connectionPoolParserNode.getAttributes();
		Attr attr = ( Attr ) map.getNamedItem( "Name" );
		if ( attr != null ) {
			name = attr.getValue();
		}
		String propertiesName = null;
		attr = ( Attr ) map.getNamedItem( "PropertiesName" );
		if ( attr != null ) {
			propertiesName = attr.getValue();
			if ( propertySchema != null )
				properties = propertySchema.getProperties( propertiesName );
		}

		schema = new ConnectionPoolSchema( connectionPoolParserNode, propertySchema );
	}

	public ConnectionPoolSchema getSchema()
	{
		return schema;
	}
}
