/*
 * Names the XML elements and attributes that DataObjectSchema reads for data objects and their
 * fields.
 */
package com.quarivan.services.message;

public interface IDataObjectNames extends IParserNames
{
	String ID_DATA_OBJECTS = "DataObjects";
	String ID_DATA_OBJECT = "DataObject";
	String ID_DATA_OBJECT_CLASS_NAME = "ClassName";
	String ID_DATA_OBJECT_FIELD = "Field";
	String ID_FIELD_DO_NAME = "DOName";
}
