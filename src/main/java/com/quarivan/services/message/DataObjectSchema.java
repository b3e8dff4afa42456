/*
 * Builds an in-memory model of data-object definitions from a DOM schema node. Each DataObject
 * child element becomes a partition holding its name, its class name, an optional named Properties
 * set and the Field elements nested in it. reloadSchema walks the node's children and keys the
 * partitions by name in a map. Each partition loads its class by name and, unless the class
 * directly implements IDataObject, indexes public single-String setters and no-argument getters by
 * the text after "set" or "get", so callers can read and write values by property name.
 */
package com.quarivan.services.message;

import com.quarivan.message.IDataObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DataObjectSchema implements IDataObjectNames
{
	private Node schemaNode;
	private String name;
	private PropertySchema propertySchema;
	private Properties properties;
	private HashMap dataObjectMap;
	
	/**
	 * Holds one DataObject element's attributes, its Field children and the reflective accessors
	 * of its class; reloadSchema builds one per DataObject element.
	 */
	public static class DataObjectPartition
	{
		private String name;
		private String className;
		private String propertiesName;
		private Properties properties = null;
		private FieldPartition fieldPartitions[];
		private HashMap setMethodMap;
		private HashMap getMethodMap;
		private Class introspectedClass = null;
		private boolean implementsDataObject = false;

		/**
		 * Attributes are read first and introspection runs last, because it needs className. A
		 * null node leaves every field at its default. A missing class is only reported on
		 * standard error, which leaves the class and both accessor maps null.
		 */
		public DataObjectPartition(Node dataObjectNode, DataObjectSchema dataObjectSchema)
		{
			if (dataObjectNode == null)
			 return;
			NamedNodeMap map = dataObjectNode.getAttributes();

			Node node;
			Attr attr;
			attr =  (Attr) map.getNamedItem(ID_NAME);
			if (attr != null)
			{
				name = attr.getValue();
			}
			attr =  (Attr) map.getNamedItem(ID_DATA_OBJECT_CLASS_NAME);
			if (attr != null)
			{
				className = attr.getValue();
			}
			// PropertiesName is read only when the schema has a PropertySchema to resolve it;
			// otherwise properties stays null.
			if (dataObjectSchema.getPropertySchema() != null)
			{
				attr =  (Attr) map.getNamedItem(ID_PROPERTIES_NAME);
				if (attr != null)
				{
					propertiesName = attr.getValue();
					properties = dataObjectSchema.getPropertySchema().getProperties(propertiesName);
				}
			}

			// Sized for every child node, including text and comment nodes, then trimmed below to
			// the Field elements found; for example, five child nodes with two Field elements give
			// a two-entry array.
			fieldPartitions = new FieldPartition[dataObjectNode.getChildNodes().getLength()];
			int tmpIndex = 0;
			for (node = dataObjectNode.getFirstChild();node != null; node = node.getNextSibling())
			{
				String nodeName = node.getNodeName();
				if (nodeName.equals(ID_DATA_OBJECT_FIELD))
				{
					fieldPartitions[tmpIndex++] = new FieldPartition(node);
				}
			}
			if (tmpIndex != fieldPartitions.length)
			{
				FieldPartition[] tmpFieldPartitions = new FieldPartition[tmpIndex];
				System.arraycopy(fieldPartitions, 0, tmpFieldPartitions, 0, tmpIndex);
				fieldPartitions = tmpFieldPartitions;
			}
			
			try
			{
				introspectDataObject();
			}
			catch (ClassNotFoundException ex)
			{
				System.err.println("Data Object Class Undefined: " + ex.getMessage());
			}
		}

		public String getName()
		{
			return name;
		}

		public String getClassName()
		{
			return className;
		}

		public Properties getProperties()
		{
			return properties;
		}

		public String getProperty(String name)
		{
			if (name == null || properties == null)
			{
				return null;
			}
			return properties.getProperty(name);
		}

		public FieldPartition[] getFieldPartitions()
		{
			return fieldPartitions;
		}

		public Object getDataObjectClass()
		{
			return introspectedClass;
		}
		
		/**
		 * Class.newInstance needs an accessible no-argument constructor; returns null when no
		 * class was loaded.
		 */
		public Object createDataObject() throws InstantiationException, IllegalAccessException
		{
			if (introspectedClass == null)
			{
				return null;
			}
			return introspectedClass.newInstance();
		}

		public boolean isImplementsDataObject()
		{
			return implementsDataObject;
		}
		
		/**
		 * The setter is found by the name that follows "set" as written, so setPrice is reached
		 * with "Price", and the value is passed as its single String argument; unknown property
		 * names are ignored.
		 */
		public void setMethodProperty(Object dataObject, String property, String value) throws InvocationTargetException, IllegalAccessException
		{
			Method method = (Method) setMethodMap.get(property);
			if (method == null)
			{
				return;
			}
			method.invoke(dataObject, new Object[] {value});
		}
		/**
		 * Returns null both for an unknown property and for a getter that itself returns null.
		 */
		public Object getMethodProperty(Object dataObject, String property) throws InvocationTargetException, IllegalAccessException
		{
			Method method = (Method) getMethodMap.get(property);
			if (method == null)
			{
				return null;
			}
			return method.invoke(dataObject, new Object[0]);
		}

		// Classes implementing IDataObject need no reflective accessors; for all
		// others, public String setters and no-arg getters are mapped by property name.
		private void introspectDataObject() throws ClassNotFoundException
		{
			// Without a ClassName there is no class to introspect.
			if (className == null)
			{
				return;
			}
			introspectedClass = Class.forName(className);
			
			// getInterfaces lists only the interfaces the class declares directly, so IDataObject
			// reached through a superclass or a subinterface is not detected here.
			Class[] interfaces = introspectedClass.getInterfaces();
			int i;
			for (i = 0; i < interfaces.length; i++)
			{
				if (interfaces[i] == IDataObject.class)
				{
					implementsDataObject = true;
					return;
				}
			}
			
			Method methods[] = introspectedClass.getMethods();
			// A capacity of half the method count with load factor 1.0 sizes each map for about
			// that many entries before it grows.
			setMethodMap = new HashMap(methods.length / 2, 1.0f);
			getMethodMap = new HashMap(methods.length / 2, 1.0f);
			for (i = 0; i < methods.length; i++)
			{
				Method method = methods[i];
				String methodName = method.getName();
				int modifier = method.getModifiers();
				if (Modifier.isPublic(modifier))
				{
					if (methodName.startsWith("set"))
					{
						Class param[] = method.getParameterTypes();
						if (param.length == 1)
						{
							String propertyName = methodName.substring(3);
							if (param[0].getName().equals("java.lang.String"))
							{
								setMethodMap.put(propertyName, method);
							}
						}
					}
					else if (methodName.startsWith("get"))
					{
						Class param[] = method.getParameterTypes();
						if (param.length == 0)
						{
							// Public getters inherited from Object are included too, so getClass
							// is mapped under "Class".
							String propertyName = methodName.substring(3);
							getMethodMap.put(propertyName, method);
						}
					}
				}
			}
		}
	}

	/**
	 * Represents a Field element and, recursively, every child node beneath it.
	 */
	public static class FieldPartition
	{
		private String name;
		private String doName;
		private FieldPartition[] fieldPartitions;

		public FieldPartition(Node fieldNode)
		{
			if (fieldNode == null || fieldNode.getNodeType() != Node.ELEMENT_NODE)
			 return;
			NamedNodeMap map = fieldNode.getAttributes();

			Node node;
			Attr attr;
			attr =  (Attr) map.getNamedItem(ID_NAME);
			if (attr != null)
			{
				name = attr.getValue();
			}
			attr =  (Attr) map.getNamedItem(ID_FIELD_DO_NAME);
			if (attr != null)
			{
				doName = attr.getValue();
			}

			// One entry per child node of any type; a non-element child yields an entry whose name
			// and DO name stay null, so the array length matches the child list.
			fieldPartitions = new FieldPartition[fieldNode.getChildNodes().getLength()];
			int i = 0;
			for (node = fieldNode.getFirstChild();node != null; node = node.getNextSibling())
			{
				fieldPartitions[i++] = new FieldPartition(node);
			}
		}

		public String getName()
		{
			return name;
		}

		public String getDOName()
		{
			return doName;
		}

		public FieldPartition[] getChildFieldPartitions()
		{
			return fieldPartitions;
		}
	}

	/**
	 * The PropertySchema is stored before the node is loaded, because reloadSchema and each
	 * partition constructor read it through getPropertySchema.
	 */
	public DataObjectSchema(Node schemaNode, PropertySchema propertySchema)
    {
		this.propertySchema = propertySchema;
		setSchemaNode(schemaNode);
    }

	public void setSchemaNode(Node newSchemaNode)
	{
		schemaNode = newSchemaNode;
		reloadSchema();
	}

	/**
	 * Rebuilds the name, properties and partition map from the current node. With a null node only
	 * the name is cleared, and the earlier properties and map are kept.
	 */
	public void reloadSchema()
	{
		name = null;
		Node node;
		if (schemaNode == null)
		 return;
		NamedNodeMap map = schemaNode.getAttributes();

		Attr attr;
		attr =  (Attr) map.getNamedItem(ID_NAME);
		if (attr != null)
		{
			name = attr.getValue();
		}
		properties = null;
		if (propertySchema != null)
		{
			attr =  (Attr) map.getNamedItem(ID_PROPERTIES_NAME);
			if (attr != null)
			{
				String propertiesName = attr.getValue();
				properties = propertySchema.getProperties(propertiesName);
			}
		}

		dataObjectMap = new HashMap(schemaNode.getChildNodes().getLength(), 1.0f);
		for (node = schemaNode.getFirstChild();node != null; node = node.getNextSibling())
		{
			String nodeName = node.getNodeName();
			if (nodeName.equals(ID_DATA_OBJECT))
			{
				DataObjectPartition dataObjectPartition = new DataObjectPartition(node, this);
				// Partitions are keyed by their Name attribute: a later element with the same name
				// replaces an earlier one, and elements without a name share the null key.
				dataObjectMap.put(dataObjectPartition.getName(), dataObjectPartition);
			}
		}
	}
	
	public DataObjectPartition getDataObjectPartition(String name)
	{
		return (DataObjectPartition) dataObjectMap.get(name);
	}
	
	/**
	 * The array follows HashMap iteration order, not document order.
	 */
	public DataObjectPartition[] getDataObjectPartitions()
	{
		Collection c = dataObjectMap.values();
		return (DataObjectPartition[]) c.toArray(new DataObjectPartition[0]);
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getProperty(String propertyName)
	{
		if (properties == null)
		{
			return null;
		}
		return properties.getProperty(propertyName);
	}
	
	public PropertySchema getPropertySchema()
	{
		return propertySchema;
	}
}
