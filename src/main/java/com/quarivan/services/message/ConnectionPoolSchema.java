/*
 * Holds the settings of one connection pool element: its name, its default message and JDBC pool
 * names, a named property set looked up in a PropertySchema, and a map of JDBCPartition entries
 * built from JDBCPool child elements. setSchemaNode stores the node and reparses it through
 * reloadSchema. Each JDBCPartition reads its own attributes and reaches back to this schema for
 * the property lookup. Lookups by pool name go through the map that the last parse of a non-null
 * node created.
 */
package com.quarivan.services.message;

import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ConnectionPoolSchema implements IConnectionPoolNames
{
	private Node schemaNode;
	private String name;
	private String defaultMessagePoolName;
	private String defaultJDBCPoolName;
	private PropertySchema propertySchema;
	private Properties properties = null;
	/**
	 * Keyed by each partition's JDBCPoolName. It stays null until a non-null node has been parsed,
	 * so getJDBCPartition and getJDBCPartitions need such a parse first.
	 */
	private HashMap jdbcMap;

	public static class JDBCPartition
	{
		private ConnectionPoolSchema schema;
		private String connectionPoolName;
		private String jdbcURL;
		private String jdbcDriver;
		private String userName;
		private String password;
		private String server;
		private String database;
		private int initialCapacity;
		private int maximumCapacity;
		private int capacityIncrement;
		private boolean allowShrinking = false;
		private Properties properties = null;

		/**
		 * Each attribute is optional, and an absent one leaves its field at null, zero or false.
		 * The schema argument must not be null when a PropertiesName attribute is present, since
		 * it supplies the PropertySchema.
		 */
		public JDBCPartition( Node jdbcNode, ConnectionPoolSchema schema )
		{
			this.schema = schema;
			connectionPoolName = null;
			
			// Check for null XML configuration file
			if ( jdbcNode == null )
				return;

			// Parse it
			NamedNodeMap map = jdbcNode.getAttributes();
			Attr attr = ( Attr ) map.getNamedItem( "JDBCPoolName" );
			if ( attr != null ) {
				connectionPoolName = attr.getValue();
			}
			attr = ( Attr ) map.getNamedItem( "URL" );
			if ( attr != null ) {
				jdbcURL = attr.getValue();
			}
			attr = ( Attr ) map.getNamedItem( "Driver" );
			if ( attr != null ) {
				jdbcDriver = attr.getValue();
			}
			attr = ( Attr ) map.getNamedItem( "UserName" );
			if ( attr != null ) {
				userName = attr.getValue();
			}
			attr = ( Attr ) map.getNamedItem( "Password" );
			if ( attr != null ) {
				password = attr.getValue();
			}
			attr = ( Attr ) map.getNamedItem( "Server" );
			if ( attr != null ) {
				server = attr.getValue();
			}
			attr = ( Attr ) map.getNamedItem( "Database" );
			if ( attr != null ) {
				database = attr.getValue();
			}
			// A value that is not an integer, such as "ten", is ignored and the capacity stays 0;
			// the same holds for the two capacity fields below.
			attr = ( Attr ) map.getNamedItem( "InitialCapacity" );
			if ( attr != null && attr.getValue() != null ) {
				try {
					initialCapacity = Integer.parseInt( attr.getValue() );
				} catch ( Exception ex ) {
				}
			}
			attr = ( Attr ) map.getNamedItem( "MaximumCapacity" );
			if ( attr != null && attr.getValue() != null ) {
				try {
					maximumCapacity = Integer.parseInt( attr.getValue() );
				} catch ( Exception ex ) {
				}
			}
			attr = ( Attr ) map.getNamedItem( "CapacityIncrement" );
			if ( attr != null && attr.getValue() != null ) {
				try {
					capacityIncrement = Integer.parseInt( attr.getValue() );
				} catch ( Exception ex ) {
				}
			}
			// Only a case-insensitive "True" gives true: "TRUE" yields true, while "yes" yields
			// false.
			attr = ( Attr ) map.getNamedItem( "AllowShrinking" );
			if ( attr != null && attr.getValue() != null ) {
				allowShrinking = attr.getValue().equalsIgnoreCase( "True" );
			}
			String propertiesName = null;
			attr = ( Attr ) map.getNamedItem( "PropertiesName" );
			if ( attr != null ) {
				propertiesName = attr.getValue();
				if ( schema.getPropertySchema() != null )
					properties = schema.getPropertySchema().getProperties( propertiesName );
			}
		}

		public String getConnectionPoolName()
		{
			return connectionPoolName;
		}

		public String getJDBCURL()
		{
			return jdbcURL;
		}

		public String getJDBCDriver()
		{
			return jdbcDriver;
		}

		public String getUserName()
		{
			return userName;
		}

		public String getPassword()
		{
			return password;
		}

		public String getServer()
		{
			return server;
		}

		public String getDatabase()
		{
			return database;
		}

		public int getInitialCapacity()
		{
			return initialCapacity;
		}

		public int getMaximumCapacity()
		{
			return maximumCapacity;
		}

		public int getCapacityIncrement()
		{
			return capacityIncrement;
		}

		public boolean isAllowShrinking()
		{
			return allowShrinking;
		}

		public Properties getProperties()
		{
			return properties;
		}

		/**
		 * Returns null instead of failing when the name is null or when no named property set was
		 * found.
		 */
		public String getProperty( String name )
		{
			if ( name == null || properties == null )
				return null;
			return properties.getProperty( name );
		}
	}

	/**
	 * Constructs an instance of ConnectionPoolSchema.
	 * 
	 * @param schemaNode
	 *            XML schema node
	 * @param propertySchema
	 *            Property schema
	 */
	public ConnectionPoolSchema( Node schemaNode, PropertySchema propertySchema )
	{
		this.propertySchema = propertySchema;
		setSchemaNode( schemaNode );
	}

	/**
	 * Replacing the node always triggers a full reparse, which discards the old partition map when
	 * the node is non-null.
	 */
	public void setSchemaNode( Node schemaNode )
	{
		this.schemaNode = schemaNode;
		reloadSchema();
	}
	
	public void reloadSchema()
	{
		// Only name is reset before the null check. On a null node the pool names, properties and
		// partition map keep the values from the previous parse.
		name = null;
		
		// Check for null XML configuration file
		if ( schemaNode == null ) {
			return;
		}

		// Parse it.
		defaultMessagePoolName = null;
		defaultJDBCPoolName = null;
		properties = null;
		NamedNodeMap map = schemaNode.getAttributes();
		Attr attr = ( Attr ) map.getNamedItem( "Name" );
		if ( attr != null ) {
			name = attr.getValue();
		}
		attr = ( Attr ) map.getNamedItem( "MessagePoolName" );
		if ( attr != null ) {
			defaultMessagePoolName = attr.getValue();
		}
		attr = ( Attr ) map.getNamedItem( "JDBCPoolName" );
		if ( attr != null ) {
			defaultJDBCPoolName = attr.getValue();
		}

		String propertiesName = null;
		attr = ( Attr ) map.getNamedItem( "PropertiesName" );
		if ( attr != null ) {
			propertiesName = attr.getValue();
			if ( propertySchema != null )
				properties = propertySchema.getProperties( propertiesName );
		}

		// Get JDBC partitions
		this.jdbcMap = new HashMap( schemaNode.getChildNodes().getLength(), 1.0f );
		Node node;
		String nodeName;
		for ( node = schemaNode.getFirstChild(); node != null; node = node.getNextSibling() ) {
			nodeName = node.getNodeName();
			if ( nodeName.equals( "JDBCPool" ) ) {
				JDBCPartition jdbcPartition = new JDBCPartition( node, this );
				// Two JDBCPool elements with the same JDBCPoolName collide, and the later one in
				// document order replaces the earlier. Partitions without that attribute share the
				// null key.
				this.jdbcMap.put( jdbcPartition.getConnectionPoolName(), jdbcPartition );
			}
		}
	}
	
	public JDBCPartition getJDBCPartition( String jdbcName )
	{
		return ( JDBCPartition ) jdbcMap.get( jdbcName );
	}
	
	public JDBCPartition[] getJDBCPartitions()
	{
		Collection collection = jdbcMap.values();
		// The array order follows HashMap iteration, not document order.
		return ( JDBCPartition[] ) collection.toArray( new JDBCPartition[0] );
	}

	public String getName()
	{
		return name;
	}

	public String getDefaultMessagePoolName()
	{
		return defaultMessagePoolName;
	}

	public String getDefaultJDBCPoolName()
	{
		return defaultJDBCPoolName;
	}

	public String getProperty( String name )
	{
		// properties is null when PropertiesName was absent, when no PropertySchema was given, or
		// when the lookup returned null.
		if ( properties == null )
			return null;
		return properties.getProperty( name );
	}

	public PropertySchema getPropertySchema()
	{
		return propertySchema;
	}
}
