/*
 * Keeps a list of JDBC connections opened with one URL and one set of credentials, and hands them
 * out shared rather than exclusively. getConnection picks the connection with the fewest
 * outstanding handouts and counts one more; closeConnection counts one fewer without closing
 * anything. reset opens initialCapacity connections when the list is empty and otherwise reopens
 * any closed ones in place; it also derives the pool's MRL from the URL. getConnection and
 * closeConnection are synchronized on the pool, so the reset calls made from getConnection also
 * run under that lock.
 */
package com.quarivan.services.message;

import com.quarivan.message.MRL;
import com.quarivan.message.MalformedMRLException;
import com.quarivan.services.IJDBCConnectionPool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.Properties;

public class JDBCConnectionPool implements IJDBCConnectionPool
{
	private LinkedList connectionPool = new LinkedList();
	private String urlSpec;
	private String driver;
	private String userName;
	private String password;
	private String server;
	private String database;
	private int initialCapacity;
	private int maximumCapacity;
	private MRL mrl;
	
	/**
	 * Pairs one connection with the number of callers currently holding it; the count never drops
	 * below zero.
	 */
	private class ConnectionReference
	{
		private Connection connection;
		private int refCount = 0;

		public ConnectionReference(Connection connection)
		{
			setConnection(connection);
		}

		public void setConnection(Connection connection)
		{
			this.connection = connection;
		}

		public Connection getConnection()
		{
			// If this connection is closed, or its state cannot be checked,
			// reset() reopens the closed connections in the pool. The current
			// connection is returned either way; errors are only printed.
			try
			{
				if (connection.isClosed())
				{
					reset();
				}
			}
			catch (SQLException ex)
			{
				try
				{
					reset();
				}
				catch (Exception ex2)
				{
					ex2.printStackTrace();
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			return connection;
		}

		/**
		 * Returns the connection without the closed check, so reset can inspect a closed
		 * connection without calling reset again.
		 */
		private Connection getNonRecursiveConnection()
		{
			return connection;
		}
		
		public void incrementReferenceCount()
		{
			refCount++;
		}
		
		public void decrementReferenceCount()
		{
			if (refCount == 0)
			{
				return;
			}
			refCount--;
		}
		
		public int getReferenceCount()
		{
			return refCount;
		}
	}
	
	public JDBCConnectionPool(
		String urlSpec,
		String driverName,
		String userName, 
		String password,
		String serverName, 
		String database,
		int initialCapacity,
		int maximumCapacity) throws ClassNotFoundException, SQLException, MalformedMRLException
	{
		this.urlSpec = urlSpec;
		driver = driverName;
		this.userName = userName;
		this.password = password;
		this.server = serverName;
		this.database = database;
		this.initialCapacity = initialCapacity;
		this.maximumCapacity = maximumCapacity;
		reset();
	}

	private void reset() 
	throws ClassNotFoundException, SQLException, MalformedMRLException
	{
		Class.forName(driver);
		Properties prop = new Properties();
		// Null credentials are replaced with empty strings, and these replacements are stored back
		// in the fields.
		if (userName == null)
		{
			userName = "";
		}
		if (password == null)
		{
			password = "";
		}
		prop.setProperty("user", userName);
		prop.setProperty("password", password);
		
		// A closed connection is replaced inside its existing reference, so its reference count
		// survives the reconnect.
		if (connectionPool.size() > 0)
		{
			ConnectionReference[] refs = (ConnectionReference[]) connectionPool
					.toArray(new ConnectionReference [0]);
			for (int i = 0; i < refs.length; i++)
			{
				if (refs[i].getNonRecursiveConnection().isClosed())
				{
					Connection connection = DriverManager.getConnection(urlSpec, prop);
					Statement statement = connection.createStatement();
					
					// Sybase and MS SQL: make sure to use the correct database name
					if (database != null && (urlSpec.indexOf("sybase") != -1 || urlSpec.indexOf("mssql") != -1)) {
						statement.execute("use " + database);
					}
					statement.close();
					refs[i].setConnection(connection);
				}
			}
			
		}
		else
		{
			// With an initialCapacity of zero or less nothing is opened and the list stays empty.
			for (int i = 0; i < initialCapacity; i++)
			{
				System.out.println("Opening db connection");
				Connection connection = DriverManager.getConnection(urlSpec, prop);
				Statement statement = connection.createStatement();
				
				// Sybase and MS SQL: make sure to use the correct database name
				if (database != null && (urlSpec.indexOf("sybase") != -1 || urlSpec.indexOf("mssql") != -1)) {
					statement.execute("use " + database);
				}
				
				statement.close();
				connectionPool.add(new ConnectionReference(connection));
			}
		}
		String spec = null;
		if (urlSpec.indexOf("//") == -1) {
			int index = urlSpec.indexOf("/");
			if (index != -1) {
				spec = urlSpec.substring(0, index) + "://" + urlSpec.substring(index+1);			
			} else {
				if (urlSpec.endsWith(":")) {
					spec = urlSpec + "//localhost";
				} else {
					spec = urlSpec + "://localhost";
				}
			}
		} else {
			spec = urlSpec;
		}
		mrl = new MRL(spec);
	}
	
	private ConnectionReference getLowConnectionReference()
	{
		ConnectionReference lowRef = null;
		int refCount = Integer.MAX_VALUE;
		for (int i = 0; i < connectionPool.size(); i++)
		{
			ConnectionReference ref = (ConnectionReference) connectionPool.get(i);
			// The strict comparison sends ties to the earliest connection in the list; an empty
			// list yields null.
			if (refCount > ref.getReferenceCount())
			{
				refCount = ref.getReferenceCount();
				lowRef = ref;
			}
		}
		return lowRef;
	}

	@Override
	public synchronized Connection getConnection()
	{
		ConnectionReference ref = getLowConnectionReference();
		// An empty list triggers reset, which tries again to open initialCapacity connections; a
		// failure is only printed, and null is returned if the list is still empty.
		if (ref == null)
		{
			try
			{
				reset();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			ref = getLowConnectionReference();
		}
		if (ref == null)
		{
			return null;
		}
		// The count is raised before ConnectionReference.getConnection checks for a closed
		// connection, which may trigger a reconnect.
		ref.incrementReferenceCount();
		return ref.getConnection();
	}

	/**
	 * Matches by identity against the stored connection, so an unknown connection, or one already
	 * replaced by a reconnect, changes nothing; the JDBC connection itself is left open.
	 */
	public synchronized void closeConnection(Connection connection)
	{
		for (int i = 0; i < connectionPool.size(); i++)
		{
			ConnectionReference ref = (ConnectionReference) connectionPool.get(i);
			if (connection == ref.getNonRecursiveConnection())
			{
				if (ref.getReferenceCount() > 0)
				{
					ref.decrementReferenceCount();
				}
				break;
			}
		}
	}
	
	public String getURLSpec()
	{
		return urlSpec;
	}

	@Override
	public MRL getMRL()
	{
		return mrl;
	}

	public String getDriver()
	{
		return driver;
	}
}
