package com.quarivan.services.message.adapters;

import com.quarivan.message.MRL;
import com.quarivan.message.MalformedMRLException;
import com.quarivan.message.XMapMessage;
import com.quarivan.message.query.IReplyMessageListener;
import com.quarivan.net.transport.TransportException;
import com.quarivan.services.IJDBCConnectionPool;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;
import com.quarivan.services.message.AdapterQueryResult;
import com.quarivan.services.message.DataObjectSchema;
import com.quarivan.services.message.JDBCConnectionPool;
import com.quarivan.services.message.JDBCConnectionPoolMananger;
import com.quarivan.services.message.MessageSchema;

import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;

/**
 * JDBCAdapter runs the SQL of a dbMessage on the JDBC connection pool that MessageManager made for
 * it. The SQL is the MRL's transport topic (its %%attr%% parts already resolved); each "?" in it
 * takes the value of the MRL attribute at the same position, e.g. userName in
 * QUERY_USER_ACCOUNT/execute?userName=guest. The rows come back as an array of the message's data
 * object class for the DataObject conversion type, as XMapMessages (column label, value) otherwise;
 * a statement without rows gives its update count.
 */
public class JDBCAdapter extends AbstractMessageAdapter
{
	public Object receive(MRL mrl, Object message, long timeoutInMilliSec, String inboxTopic) throws TransportException
	{
		MessageSchema.DBMessagePartition partition = schema.getDBMessagePartition(mrl.getContext());
		IJDBCConnectionPool pool;
		Connection connection = null;
		try {
			JDBCConnectionPoolMananger manager = (JDBCConnectionPoolMananger) NamingService.getInitialContext()
					.lookup(IServiceNames.SVC_JDBC_CONNECTION_POOL_MANAGER);
			pool = partition.getConnectionPoolName() == null ? manager.getDefaultConnectionPool()
					: manager.getConnectionPool(partition.getConnectionPoolName());
			connection = pool.getConnection();
		} catch (Exception ex) {
			throw new TransportException(ex);
		}
		try (PreparedStatement statement = connection.prepareStatement(mrl.getTransportTopic())) {
			String[][] attributes = mrl.getAttributes();
			for (int i = 0; i < statement.getParameterMetaData().getParameterCount(); i++) {
				statement.setString(i + 1, attributes[i][1]);
			}
			Object result;
			if (statement.execute()) {
				result = toResult(partition, mrl.getConversionType(), statement.getResultSet());
			} else {
				result = Integer.valueOf(statement.getUpdateCount());
			}
			AdapterQueryResult queryResult = new JDBCAdapterQueryResult(mrl);
			queryResult.setResult(result);
			return queryResult;
		} catch (Exception ex) {
			throw new TransportException(ex);
		} finally {
			if (pool instanceof JDBCConnectionPool) {
				((JDBCConnectionPool) pool).closeConnection(connection);
			}
		}
	}

	private Object toResult(MessageSchema.DBMessagePartition partition, short conversionType, ResultSet resultSet) throws Exception
	{
		ArrayList rows = new ArrayList();
		if (conversionType == MRL.CT_DATA_OBJECT) {
			DataObjectSchema.FieldPartition[] fields = partition.getFieldPartitions();
			while (resultSet.next()) {
				Object dataObject = partition.createDataObject();
				for (int i = 0; i < fields.length; i++) {
					partition.setMethodProperty(dataObject, fields[i].getDOName(), resultSet.getString(fields[i].getName()));
				}
				rows.add(dataObject);
			}
			return rows.toArray((Object[]) Array.newInstance((Class) partition.getDataObjectClass(), rows.size()));
		}
		ResultSetMetaData metaData = resultSet.getMetaData();
		while (resultSet.next()) {
			XMapMessage row = new XMapMessage();
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				row.addValue(metaData.getColumnLabel(i), resultSet.getObject(i));
			}
			rows.add(row);
		}
		return rows.toArray(new XMapMessage[rows.size()]);
	}

	/**
	 * Runs the statement as receive does and hands its result to the reply listener.
	 */
	public void execute(Object executionID, MRL mrl, Object message, IReplyMessageListener replyListener, String outboxTopic)
			throws TransportException, MalformedMRLException
	{
		Object result = receive(mrl, message, 0, null);
		if (replyListener != null) {
			replyListener.replyReceived(mrl, result);
		}
	}

	/**
	 * One statement gives one complete result; there is nothing to reply to.
	 */
	private class JDBCAdapterQueryResult extends AdapterQueryResult
	{
		public JDBCAdapterQueryResult(MRL mrl)
		{
			super(mrl);
		}

		public void reply(Object response, String messageID) throws TransportException
		{
		}
	}
}
