/*
 * Declares access to connection pools, either the default one or one chosen by name.
 */
package com.quarivan.services;

public interface IJDBCConnectionPoolManager 
{
	public IJDBCConnectionPool getDefaultConnectionPool();
	public IJDBCConnectionPool getConnectionPool(String poolName);
}
