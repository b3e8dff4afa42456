package com.quarivan.services.message;

import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * NafletSchema defines the schema for a group of naflets.
 *
 */
public class NafletSchema implements INafletParserNames {
	
	/**
	 * Property definitions associated with this schema
	 */
	private Properties properties = null;
	
	/**
	 * The most recent schema node processed by this NafletSchema instance.
	 */
	private Node schemaNode;
	
	/**
	 * Schema name
	 */
	private String name;

	
	/**
	 * PropertySchema. This may be null if a PropertySchema
	 * is not specified.
	 */
	private PropertySchema propertySchema = null;

	/**
	 * Naflet Partition maps
	 */
	private HashMap nafletMap;

	/**
	 * Creates a NafletSchema instance using the specified document node.
	 *
	 * @param schemaNode
	 *            Schema XML document element node.
	 * @param propertySchema
	 *            Property schema handler
	 */
	public NafletSchema(Node schemaNode, PropertySchema propertySchema) {
		// The property schema is assigned before the node because reloadSchema() and each
		// NafletPartition constructor read it to resolve PropertiesName.
		this.propertySchema = propertySchema;
		this.setSchemaNode(schemaNode);
	}

	/**
	 * Sets the schema node.
	 */
	public void setSchemaNode(Node schemaNode) {
		this.schemaNode = schemaNode;
		// Every call rebuilds the name, the properties and the naflet map from the node just set.
		this.reloadSchema();
	}

	/**
	 * Reloads the schema with the cached node.
	 */
	public void reloadSchema() {
		// The name is cleared before the null check, so a null node leaves the name null while
		// properties and the naflet map keep their previous values.
		this.name = null;
		if (this.schemaNode == null) {
			return;
		}

		NamedNodeMap map = this.schemaNode.getAttributes();
		Attr attr = (Attr) map.getNamedItem("Name");
		if (attr != null) {
			this.name = attr.getValue();
		}
		
		// PropertiesName is only looked up when a PropertySchema was supplied; an unknown name
		// yields null properties.
		this.properties = null;
		if (this.propertySchema != null) {
			attr = (Attr) map.getNamedItem("PropertiesName");
			if (attr != null) {
				String propertiesName = attr.getValue();
				properties = this.propertySchema.getProperties(propertiesName);
			}
		}		

		
		// The capacity is the count of all child nodes, including text and comment nodes, so with
		// load factor 1.0 it always covers the Naflet entries. For example, 5 children with 2
		// Naflet elements give capacity 5 and no rehash.
		this.nafletMap = new HashMap(this.schemaNode.getChildNodes().getLength(), (float) 1.0);
		for (Node node = this.schemaNode.getFirstChild(); node != null; node = node.getNextSibling()) {
			String name = node.getNodeName();
			// Only Naflet elements become partitions. Other children are ignored.
			if (name.equals("Naflet")) {
				
				// <Naflet ...>
				NafletPartition nafletPartition = new NafletPartition(node, this);
				// A later Naflet with the same Name replaces the earlier one. A Naflet without a
				// Name is stored under the null key.
				this.nafletMap.put(nafletPartition.getName(), nafletPartition);
			}
		}
	}
	
	/**
	 * Adds the property defined by the specified property node.
	 * @param propertyNode Property node. The node MUST be a valid
	 * property node. Name and Value attributes must exist, otherwise
	 * nothing is added.
	 * @param properties Properties to which the retrieved property is added.
	 * This method does not create the Properties instance. 
	 */
	private static void setProperty(Node propertyNode, Properties properties)
	{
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
		properties.setProperty(name, value);
	}
	

	
	/**
	 * Returns the NafletPartition instance that matches the specified naflet name.
	 * @param nafletName Naflet name. This is the value of Name attribute of the Naflet node.
	 * @return NafletPartition object. Null if no match is found
	 */
	public NafletPartition getNafletPartition(String nafletName)
	{
		return (NafletPartition) this.nafletMap.get(nafletName);
	}
	
	/**
	 * Returns all NafletPartition instances. An empty array is 
	 * returned if no NafletPartition is defined in this schema.
	 */
	public NafletPartition[] getNafletPartitions() 
	{
		Collection collection = this.nafletMap.values();
		// The array follows HashMap iteration order, not document order.
		NafletPartition[] nafletPartitions = (NafletPartition[])collection.toArray(new NafletPartition[0]);
		return nafletPartitions;
	}
	

	/**
	 * Returns the schema name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Returns the user defined property.
	 * @param name Property name
	 * @return Property value. Null if property not found.
	 */
	public String getProperty(String name)
	{
		if (this.properties == null) {
			return null;
		}
		else {
			return this.properties.getProperty(name);
		}
	}	

	/**
	 * Returns the PropertySchema instance used by this NafletSchema. It returns null
	 * if the PropertySchema is not specified.
	 */
	public PropertySchema getPropertySchema() 
	{
		return this.propertySchema;
	}
	
	/**
	 * One Naflet element: its name, class name, enabled flag and the properties it names.
	 */
	public static class NafletPartition
	{
		private String name;
		private String className;
		private boolean enabled = true;
		private Properties properties = null;
		private HashMap setMethodMap;
		private HashMap getMethodMap;
		

		
		/**
		 * Introspected class data object.
		 */
		private Class introspectedClass = null;

		
		public NafletPartition(Node messageNode, NafletSchema nafletSchema)
		{
			// <Naflet ...>
			NamedNodeMap map = messageNode.getAttributes();
			Attr attr = (Attr) map.getNamedItem("Name");
			if (attr != null) {
				this.name = attr.getValue();
			}
			attr = (Attr) map.getNamedItem("ClassName");
			if (attr != null) {
				this.className = attr.getValue();
			}
			
			// Optional attributes			
			attr = (Attr) map.getNamedItem("Enabled");
			if (attr != null) {
				// Only "True" in any case enables the naflet; any other value disables it. Without
				// the attribute it stays enabled.
				this.enabled = attr.getValue() == null ? false : attr.getValue().equalsIgnoreCase("True");
			}
			
			if (nafletSchema.getPropertySchema() != null) {
				attr = (Attr) map.getNamedItem("PropertiesName");
				if (attr != null) {
					String propertiesName = attr.getValue();
					// This is the same Properties instance held by the PropertySchema, so changes
					// to it are seen by every holder.
					properties = nafletSchema.getPropertySchema().getProperties(propertiesName);
				}
			}			
		}

		/**
		 * Returns the naflet name.
		 */
		public String getName() {
			return name;
		}
		
		/**
		 * Returns true if the naflet partition is enabled.
		 */
		public boolean isEnabled() {
			return this.enabled;
		}
		
		/**
		 * Returns the cached Properties instance associated with this naflet partition. The properties
		 * are used as default values.
		 * @return Properties. Returns null if not cached. Note that the Properties object is cached
		 * in this instance and thus is shared among all threads that use this node.
		 */
		public Properties getProperties()
		{
			return this.properties;
		}
		
		/**
		 * Returns the user defined property.
		 * @param name Property name
		 * @return Property value. Null if property not found.
		 */
		public String getProperty(String name)
		{
			if (name == null || this.properties == null) {
				return null;
			}
			return this.properties.getProperty(name);
		}		
		
		/**
		 * Creates a Naflet instance using the naflet definition associated with this
		 * naflet partition.
		 * 
		 * @return The newly created Naflet instance
		 */
		public Object createNaflet()
				throws InstantiationException, IllegalAccessException, ClassNotFoundException
		{
			// A Naflet without a ClassName attribute leaves className null, which Class.forName
			// rejects.
			Class nafletClass = Class.forName(this.className);
			if (nafletClass == null) {
				return null;
			}
			// Requires an accessible no-argument constructor. Each call creates a new instance.
			return nafletClass.newInstance();
		}		
	}
}
