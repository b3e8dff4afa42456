/*
 * Names shared by the parser-name interfaces: the Name attribute and the properties elements.
 */
package com.quarivan.services.message;

public interface IParserNames
{
	String ID_NAME = "Name";
	String ID_PROPERTIES = "Properties";
	String ID_PROPERTIES_NAME = "PropertiesName";
	String ID_PROPERTY = "Property";
	String ID_PROPERTY_NAME = "Name";
	String ID_PROPERTY_VALUE = "Value";
}
