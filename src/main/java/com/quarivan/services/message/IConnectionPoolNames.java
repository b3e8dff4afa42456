/*
 * Names the XML elements and attributes that describe JDBC connection pools; the Name and
 * Properties names come from IParserNames.
 */
package com.quarivan.services.message;

public interface IConnectionPoolNames extends IParserNames
{
	String ID_CONNECTION_POOLS = "ConnectionPools";

	String ID_JDBC_POOL = "JDBCPool";
	String ID_MESSAGE_POOL_NAME = "MessagePoolName";
	String ID_JDBC_POOL_NAME = "JDBCPoolName";
	String ID_JDBC_URL = "URL";
	String ID_JDBC_DRIVER = "Driver";
	String ID_JDBC_USER_NAME = "UserName";
	String ID_JDBC_PASSWORD = "Password";
	String ID_JDBC_SERVER = "Server";
	String ID_JDBC_DATABASE = "Database";
	String ID_JDBC_INITIAL_CAPACITY = "InitialCapacity";
	String ID_JDBC_MAXIMUM_CAPACITY = "MaximumCapacity";
	String ID_JDBC_CAPACITY_INCREMENT = "CapacityIncrement";
	String ID_JDBC_ALLOW_SHRINKING = "AllowShrinking";
}
