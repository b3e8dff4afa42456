/*
 * Declares a source of JDBC connections that also reports its MRL.
 */
package com.quarivan.services;

import com.quarivan.message.MRL;

import java.sql.Connection;

public interface IJDBCConnectionPool 
{
	public Connection getConnection();
	public MRL getMRL();
}
