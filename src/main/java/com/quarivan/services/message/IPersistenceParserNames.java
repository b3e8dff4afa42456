/*
 * Names the XML elements and attributes used to configure JDBC persistence.
 */
package com.quarivan.services.message;

public interface IPersistenceParserNames extends IParserNames
{
	String ID_PERSISTENCE_PARSER = "Persistence";
	String ID_PERSISTENCE_JDBC = "JDBC";
	String ID_PERSISTENCE_JDBC_URL = "URL";
	String ID_PERSISTENCE_JDBC_DRIVER = "Driver";
	String ID_PERSISTENCE_JDBC_ADAPTER = "Adapter";
}
