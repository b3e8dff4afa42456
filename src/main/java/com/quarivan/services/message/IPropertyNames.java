/*
 * Redeclares the properties names of IParserNames with the same values and adds the list element
 * name.
 */
package com.quarivan.services.message;

public interface IPropertyNames extends IParserNames
{
	String ID_PROPERTIES_LIST = "PropertiesList";
	String ID_PROPERTIES = "Properties";
	String ID_PROPERTY = "Property";
	String ID_PROPERTY_NAME = "Name";
	String ID_PROPERTY_VALUE = "Value";
}
