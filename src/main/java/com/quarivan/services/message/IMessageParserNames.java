/*
 * Names the XML elements, attributes and conversion-type values of the message parser
 * configuration. Through IParserNames and IConnectionPoolNames it also carries the common and
 * connection-pool names.
 */
package com.quarivan.services.message;

public interface IMessageParserNames extends IParserNames, IConnectionPoolNames
{
	String ID_MESSAGE_PARSER = "MessageParser";
	String ID_MESSAGE_PARSER_DEFAULT_SCHEMA_NAME = "DefaultSchemaName";

	String ID_SCHEMA = "Schema";

	String ID_MESSAGES = "Messages";
	String ID_MESSAGE = "Message";             // Child elements in ID_MESSAGE
	String ID_MESSAGE_CONTEXT_NAME = "ContextName";
	String ID_MESSAGE_REPLY_CONTEXT_NAME = "ReplyContextName";
	String ID_MESSAGE_DATA_TOPIC = "Topic";
	String ID_MESSAGE_DATA_ATTRIBUTES = "Attributes";
	String ID_MESSAGE_MRL = "MRL";
	String ID_MESSAGE_OPERATION = "Operation";
	/**
	 * This holds the same string as ID_DATA_OBJECT in IDataObjectNames, and ID_FIELD and
	 * ID_FIELD_DO_NAME below repeat that interface's field names.
	 */
	String ID_MESSAGE_DATA_OBJECT = "DataObject";
	String ID_MESSAGE_DATA_OBJECT_NAME = "DataObjectName";
	String ID_MESSAGE_ADAPTER = "Adapter";
	String ID_MESSAGE_CONVERSION_TYPE = "ConversionType";
	String ID_MESSAGE_MAP_FIELDS = "MapFields";
	

	String ID_DBMESSAGE = "dbMessage";
	String ID_DBMESSAGE_SQL = "SQL";

	String ID_RULES = "BusinessRules";
	String ID_RULE_CLASS = "RuleClass";
	String ID_RULE_CHAIN = "RuleChain";
	String ID_RULE_CLASS_NAME = "ClassName";
	String ID_RULE_MESSAGE_CONTEXT_NAMES = "MessageContextNames";
	String ID_RULE_CHAIN_RULE_NAMES = "RuleContextNames";
	
	String ID_FIELD = "Field";
	String ID_FIELD_DO_NAME = "DOName";
	
	/**
	 * Attribute values for ID_MESSAGE_CONVERSION_TYPE, as distinct from the element and attribute
	 * names above.
	 */
	String ATTR_CT_NO_CONVERSION = "NoConversion";
	String ATTR_CT_QUARIVAN_XMAP_MESSAGE = "QuarivanXMapMessage";
	String ATTR_CT_XML_NODE = "XMLNode";
	String ATTR_CT_JMS_MESSAGE = "JMSMessage";
	String ATTR_CT_DATA_OBJECT = "DataObject";
}
