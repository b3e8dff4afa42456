package com.quarivan.services.message;

import com.quarivan.services.IJDBCConnectionPool;
import com.quarivan.services.IJDBCConnectionPoolManager;

import java.util.HashMap;

/**
 * <p>
 * JDBCConnectionPoolMananger class manages named JDBC connection pools.
 * A new IJDBCConnectionPool can be added via putJDBCConnectionPool().
 */
public class JDBCConnectionPoolMananger implements IJDBCConnectionPoolManager
{
	/**
	 * Pools are keyed by name, and putting an existing name replaces that pool. The default pool
	 * is held separately and is never looked up by name.
	 */
	private HashMap poolMap = new HashMap(4, (float) 0.8);
	private IJDBCConnectionPool defaultConnectionPool = null;

	public JDBCConnectionPoolMananger()
	{
	}
	
	/**
	 * Returns the default connection pool.
	 */
	@Override
	public IJDBCConnectionPool getDefaultConnectionPool()
	{
		return defaultConnectionPool;
	}
	
	/**
	 * Sets the default connection pool.
	 */
	public void setDefaultConnectionPool(IJDBCConnectionPool connectionPool)
	{
		defaultConnectionPool = connectionPool;
	}

	@Override
	public IJDBCConnectionPool getConnectionPool(String poolName)
	{
		// Returns null for an unknown name; the default pool is not used as a fallback.
		return (IJDBCConnectionPool) poolMap.get(poolName);
	}
	
	/**
	 * Adds a new IJDBCConnectionPool.
	 */
	public void putJDBCConnectionPool(String poolName, IJDBCConnectionPool connectionPool)
	{
		poolMap.put(poolName, connectionPool);
	}
	
	/**
	 * Removes the specified IJDBCConnectionPool.
	 */
	public void removeConnectionPool(String poolName)
	{
		poolMap.remove(poolName);
	}

}
