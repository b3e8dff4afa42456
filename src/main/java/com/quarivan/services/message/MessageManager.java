package com.quarivan.services.message;

import com.quarivan.message.MRL;
import com.quarivan.message.MalformedMRLException;
import com.quarivan.message.eventq.ISmartEventQueue;
import com.quarivan.message.eventq.SmartEventQueueManager;
import com.quarivan.message.query.IReplyMessageListener;
import com.quarivan.naflet.INaflet;
import com.quarivan.net.transport.ITransportService;
import com.quarivan.net.transport.TransportException;
import com.quarivan.services.IJDBCConnectionPool;
import com.quarivan.services.IMessageManager;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;
import com.quarivan.services.message.listeners.MessageListenerImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.UserTransaction;

public class MessageManager implements IMessageManager
{
	private boolean debug = false;
	
	private HashMap transportPairMap = new HashMap(5, 0.75f);
	private HashMap executeTransportPairMap = new HashMap(20,0.75f);
	private HashMap publishTransportMap = new HashMap(20,0.75f);

	private HashMap nafletMap = new HashMap(3,0.75f);
	private JDBCConnectionPoolMananger jdbcConnectionPoolManager;

	private HashMap fetcherIDMap = new HashMap(10,0.75f);
	private MessageParser messageParser;
	private NafletParser nafletParser;
	private ConnectionPoolParser connectionPoolParser;
	private PropertyParser propertyParser;
	private DataObjectParser dataObjectParser;
	
	private SmartEventQueueManager queueManager;
	
	public MessageManager(MessageResource messageResource)
	{
		try {
			InitialContext initialContext = NamingService.getInitialContext();
			queueManager = (SmartEventQueueManager)initialContext.lookup(IServiceNames.SVC_EVENT_QUEUE_MANAGER);
			jdbcConnectionPoolManager = (JDBCConnectionPoolMananger)initialContext.lookup(IServiceNames.SVC_JDBC_CONNECTION_POOL_MANAGER);
		} catch (NamingException e) {
			e.printStackTrace();
		}

		this.messageParser = messageResource.getMessageParser();
		this.nafletParser = messageResource.getNafletParser();
		this.propertyParser = messageResource.getPropertyParser();
		this.dataObjectParser = messageResource.getDataObjectParser();
		this.connectionPoolParser = messageResource.getConnectionPoolParser();

	}
	
	private String getTransportKey(MRL mrl)
	{
		return mrl.getProtocol() + "." + mrl.getHost() + "." + mrl.getPort();
	}

	@Override
	public void subscribe(
			Object fetcherID,
			String queueName, MRL mrl) 
	{
		if (mrl == null) {
			return;
		}
		
		String messageID = mrl.getContext();		
		
		ISmartEventQueue queue = queueManager.getSmartEventQueue(queueName);
		queue.addQueueFetcher(fetcherID, messageID);

		IMessageAdapter adapter;
		try {
			adapter = getMessageAdapter(mrl);
		} catch (TransportException e1) {
			e1.printStackTrace();
			return;
		} catch (MalformedMRLException e1) {
			e1.printStackTrace();
			return;
		}
		try {
			String transportTopic = mrl.getTransportTopic();
			adapter.getMessageListener().addMRL(mrl, queue);
			adapter.subscribe(transportTopic);			
		} catch (TransportException e) {
			e.printStackTrace();
		} 
		
		synchronized (fetcherIDMap) {
			ArrayList list = (ArrayList)fetcherIDMap.get(fetcherID);
			if (list == null) {
				list = new ArrayList(10);
				fetcherIDMap.put(fetcherID, list);
			}
			list.add(new FetcherData(queueName, mrl));
		}
	}
	
	public void subscribe2(
			Object fetcherID,
			String queueName, MRL mrl) 
	{
		
		if (mrl == null) {
			return;
		}
		
		String messageID = mrl.getContext();		
		
		ISmartEventQueue queue = queueManager.getSmartEventQueue(queueName);
		queue.addQueueFetcher(fetcherID, messageID);
				
		String protocol = mrl.getProtocol();
		String key = getTransportKey(mrl);
		TransportPair pair = (TransportPair)transportPairMap.get(key);
		if (pair == null) {
			try {
				pair = new TransportPair();
				IMessageAdapter adapter = this.getMessageAdapter(mrl);
				pair.listener = adapter.getMessageListener();
				pair.service = adapter.getTransportService();
				transportPairMap.put(key, pair);
			} catch (TransportException e1) {
				e1.printStackTrace();
				return;
			} catch (MalformedMRLException e1) {
				e1.printStackTrace();
				return;
			}
		}
		
		try {
			
			String transportTopic = mrl.getTransportTopic();
			pair.service.subscribe(transportTopic, pair.listener);			
			pair.listener.addMRL(mrl, queue);
		} catch (TransportException e) {
			e.printStackTrace();
		} 
		
		synchronized (fetcherIDMap) {
			ArrayList list = (ArrayList)fetcherIDMap.get(fetcherID);
			if (list == null) {
				list = new ArrayList(10);
				fetcherIDMap.put(fetcherID, list);
			}
			list.add(new FetcherData(queueName, mrl));
		}
	}

	@Override
	public MRL getMRL(Object fetcherID, String contextName, String messageID)
	{
		FetcherData[] fetcherData;
		synchronized (fetcherIDMap) {
			ArrayList list = (ArrayList)fetcherIDMap.get(fetcherID);
			if (list == null) {
				return null;
			}
			fetcherData = (FetcherData[])list.toArray(new FetcherData[0]);
		}
        for (int i = 0; i < fetcherData.length; i++) {
        	if (fetcherData[i].queueName.equals(contextName) && fetcherData[i].mrl.getContext().equals(messageID)) {
        		return fetcherData[i].mrl;
        	}
        }
        
		return null;
	}

	public MRL getExecutionMRL(String executionID, String contextName)
	{
		TransportPair pair = (TransportPair)executeTransportPairMap.get(executionID);
		
		// TODO: Need to implement this method.
		return null;
	}

	@Override
	public void unsubscribe(Object fetcherID) 
	{
		synchronized (fetcherIDMap) {
			// remove MRLs that have been added
			ArrayList list = (ArrayList)fetcherIDMap.remove(fetcherID);
			if (list == null) {
				return;
			}
			
	        @SuppressWarnings("unchecked")
			FetcherData[] fetcherData = (FetcherData[])list.toArray(new FetcherData[0]);
	        for (int i = 0; i < fetcherData.length; i++) {
	        	unsubscribe(fetcherID, fetcherData[i].queueName, fetcherData[i].mrl);
	        }
		}
	}
	
	public void unsubscribe(Object fetcherID, String queueName) 
	{
		synchronized (fetcherIDMap) {
			// remove MRLs that have been added
			ArrayList list = (ArrayList)fetcherIDMap.get(fetcherID);
			if (list == null) {
				return;
			}
			
	        @SuppressWarnings("unchecked")
			FetcherData[] fetcherData = (FetcherData[])list.toArray(new FetcherData[0]);
	        for (int i = 0; i < fetcherData.length; i++) {
	        	if (fetcherData[i].queueName.equals(queueName)) {
					unsubscribe(fetcherID, queueName, fetcherData[i].mrl);
					list.remove(fetcherData[i]);
	        	}
	        }
		}
		
		ISmartEventQueue queue = queueManager.getSmartEventQueue(queueName);
		queue.removeQueueFetcher(fetcherID);	
	}

	@Override
	public void unsubscribe(Object fetcherID, String queueName, MRL mrl) 
	{
		String messageID = mrl.getContext();
		MessageSchema messageSchema = messageParser.getDefaultSchema();
		messageSchema.getCommonMessagePartition(messageID);
		
		ISmartEventQueue queue = queueManager.getSmartEventQueue(queueName);
		queue.removeQueueFetcher(fetcherID, messageID);
		
		IMessageAdapter adapter;
		try {
			adapter = getMessageAdapter(mrl);
			adapter.getMessageListener().removeMRL(mrl);
			String transportTopic = mrl.getTransportTopic();
			adapter.unsubscribe(transportTopic);
		} catch (TransportException e) {
			e.printStackTrace();
		} catch (MalformedMRLException e) {
			e.printStackTrace();
		}
	}
	
	public void unsubscribe2(Object fetcherID, String queueName, MRL mrl) 
	{
		String messageID = mrl.getContext();
		MessageSchema messageSchema = messageParser.getDefaultSchema();
		messageSchema.getCommonMessagePartition(messageID);
		
		String key = getTransportKey(mrl);
		
		TransportPair pair = (TransportPair)transportPairMap.get(key);
		pair.listener.removeMRL(mrl);
		String transportTopic = mrl.getTransportTopic();
		try {
			pair.service.unsubscribe(transportTopic);
		} catch (TransportException e) {
			e.printStackTrace();
		}
		
		ISmartEventQueue queue = queueManager.getSmartEventQueue(queueName);
		queue.removeQueueFetcher(fetcherID, messageID);
	}
	
	/**
	 * Creates a MRL from the specified parameters. Note that this method does
	 * not set the authentication information.
	 * 
	 * @param context
	 *            Message context name
	 * @param attributeList
	 *            MRL attributes separated by '&'. For example, for JDBC,
	 *            "requestor=user1&systemCode=sample". The value of the
	 *            attribute may not contain the '&' character.
	 * @return Message Location Reference
	 * @throws MalformedMRLException 
	 */
	@Override
	public MRL createMRL(String context, String operation, String attributeList) throws MalformedMRLException
	{		
		MessageSchema messageSchema = messageParser.getDefaultSchema();

		if (messageSchema == null) {
			throw new MalformedMRLException("The default schema is undefined. Please specify the default schema in the configuration XML file.");
		}
		
		// Determine the partition type from the context.
		MessageSchema.CommonMessagePartition commonMessagePartition = messageSchema.getCommonMessagePartition(context);
		
		if (commonMessagePartition == null) {
			throw new MalformedMRLException("Cannot construct MRL due to invalid context, " + context + ".");
		}
		
		MRL rootLocatorMRL = null;
		MRL mrl = null;
		String transportTopic;
		short conversionType = commonMessagePartition.getConversionType();
		
		String spec = null;
		if (context == null) {
			spec = null;
		} else if (operation == null && attributeList == null) {
			spec = context;
		} else if (attributeList == null) {
			spec = context + "/" + operation;
		} else {
			spec = context + "/" + operation + "?" + attributeList;
		}
		
		short messageType = commonMessagePartition.getMessageType();
		switch (messageType) {
		case MRL.MT_MESSAGE:
			// Message Queue
			MessageSchema.MessagePartition messagePartition = (MessageSchema.MessagePartition)commonMessagePartition;
			String messageQueue = messagePartition.getTopic();
			if (messageQueue == null) {
				return null;
			}
			
			rootLocatorMRL = messagePartition.getRootLocatorMRL();
			if (rootLocatorMRL == null) {
				rootLocatorMRL = messageSchema.getDefaultRootLocatorMRL();
			}
			
			transportTopic = null;
			try {
				transportTopic = getResolvedTransportTopic(messageQueue, attributeList);
			} catch (Exception e) {
				throw new MalformedMRLException("Cannot construct MRL due to invalid attributes, " + context + ".");
			}
			
			mrl = new MRL(rootLocatorMRL, spec);
			mrl.setTransportTopic(transportTopic);
			mrl.setConversionType(conversionType);
			
			break;
			
		case MRL.MT_DBMESSAGE:
			// JDBC connection
			MessageSchema.DBMessagePartition schemaDBMessagePartition = (MessageSchema.DBMessagePartition)commonMessagePartition;
			String connectionPoolName = schemaDBMessagePartition.getConnectionPoolName();
			ConnectionPoolSchema connectionPoolSchema = connectionPoolParser.getSchema();
			boolean setAsDefaultConnectionPool = false;
			if (connectionPoolName == null) {
				connectionPoolName = connectionPoolSchema.getDefaultJDBCPoolName();
				setAsDefaultConnectionPool = true;
			}
			if (connectionPoolName == null) {
				throw new MalformedMRLException("The JDBC connection pool name is not defined. Please specify the JDBC connection pool in the XML resource file.");
			}
			IJDBCConnectionPool jdbcConnectionPool = jdbcConnectionPoolManager.getConnectionPool(connectionPoolName);
			if (jdbcConnectionPool == null) {
				ConnectionPoolSchema.JDBCPartition jdbcPartition = connectionPoolSchema.getJDBCPartition(connectionPoolName);
				if (jdbcPartition == null) {
					throw new MalformedMRLException("The JDBC Connection Pool named \"" + connectionPoolName + "\" is not defined. Please verify the XML resource file.");
				}
				try {
					jdbcConnectionPool = new JDBCConnectionPool(jdbcPartition.getJDBCURL(), jdbcPartition.getJDBCDriver(),
							jdbcPartition.getUserName(), jdbcPartition.getPassword(), 
							jdbcPartition.getServer(), jdbcPartition.getDatabase(), 
							jdbcPartition.getInitialCapacity(), jdbcPartition.getMaximumCapacity());
				} catch (Exception e) {
					throw new MalformedMRLException(e);
				} 
				if (setAsDefaultConnectionPool) {
					jdbcConnectionPoolManager.setDefaultConnectionPool(jdbcConnectionPool);
				}
				jdbcConnectionPoolManager.putJDBCConnectionPool(connectionPoolName, jdbcConnectionPool);
			}
			
			transportTopic = null;
			try {
				transportTopic = getResolvedTransportTopic(schemaDBMessagePartition.getSQL(), attributeList);
			} catch (Exception e) {
				throw new MalformedMRLException("Cannot construct MRL due to invalid attributes, " + context + ".");
			}
			mrl = new MRL(jdbcConnectionPool.getMRL(), spec);
			mrl.setTransportTopic(transportTopic);
			mrl.setConversionType(conversionType);
			break;

		case MRL.MT_RULE_CLASS:
			// Naflet rule class
			mrl = new MRL("naf:quarivan:ruleclass://localhost/" + spec);
			break;
			
		case MRL.MT_RULE_CHAIN:
			// Naflet rule chain
			mrl = new MRL("naf:quarivan:rulechain://localhost/" + spec);
			break;

		default:
			break;
		}
		
		// Tag the MRL with the message type of its partition.
		if (mrl != null) {
			mrl.setMessageType(messageType);
		}
		
		return mrl;
	}

	/**
	 * Creates a MRL from the specified parameters. Note that this method does
	 * not set the authentication information.
	 * 
	 * @param context
	 *            Message context name
	 * @param attributes
	 *            MRL attributes in name/value pair array
	 *            {@link MRL.Attribute}. The value of the attribute may be null.
	 * @return Message Location Reference
	 * @throws MalformedMRLException 
	 */
	@Override
	public MRL createMRL(String context, String operation, MRL.Attribute[] attributes) throws MalformedMRLException
	{		
		MessageSchema messageSchema = messageParser.getDefaultSchema();
		
		if (messageSchema == null) {
			throw new MalformedMRLException("The default schema is undefined. Please specify the default schema in the configuration XML file.");
		}

		// Determine the partition type from the context.
		MessageSchema.CommonMessagePartition commonMessagePartition = messageSchema.getCommonMessagePartition(context);
		
		if (commonMessagePartition == null) {
			throw new MalformedMRLException("Cannot construct MRL due to invalid context, " + context + ".");
		}
		
		MRL rootLocatorMRL = null;
		MRL mrl = null;
		String transportTopic;
		short conversionType = commonMessagePartition.getConversionType();
		
		String spec = null;
		if (context == null) {
			spec = null;
		} else if (operation == null && (attributes == null || attributes.length == 0)) {
			spec = context;
		} else {
			spec = context + "/" + operation;
		}
		
		short messageType = commonMessagePartition.getMessageType();
		switch (messageType) {
		case MRL.MT_MESSAGE:
			// Message Queue
			MessageSchema.MessagePartition messagePartition = (MessageSchema.MessagePartition)commonMessagePartition;
			String messageQueue = messagePartition.getTopic();
			if (messageQueue == null) {
				return null;
			}
			
			rootLocatorMRL = messagePartition.getRootLocatorMRL();
			if (rootLocatorMRL == null) {
				rootLocatorMRL = messageSchema.getDefaultRootLocatorMRL();
			}
			
			transportTopic = null;
			try {
				transportTopic = getResolvedTransportTopic(messageQueue, attributes);
			} catch (Exception e) {
				throw new MalformedMRLException("Cannot construct MRL due to invalid attributes, " + context + ".");
			}
			
			mrl = new MRL(rootLocatorMRL, spec);
			mrl.setTransportTopic(transportTopic);
			// The reply transport topic is the topic of the reply context.
			MessageSchema.MessagePartition replyPartition = messageSchema.getMessagePartition(messagePartition.getReplyContextName());
			if (messagePartition.getReplyContextName() != null && replyPartition != null) {
				mrl.setReplyTransportTopic(replyPartition.getTopic());
			}
			mrl.setConversionType(conversionType);
			
			break;
			
		case MRL.MT_DBMESSAGE:
			// JDBC connection
			MessageSchema.DBMessagePartition schemaDBMessagePartition = (MessageSchema.DBMessagePartition)commonMessagePartition;
			String connectionPoolName = schemaDBMessagePartition.getConnectionPoolName();
			ConnectionPoolSchema connectionPoolSchema = connectionPoolParser.getSchema();
			boolean setAsDefaultConnectionPool = false;
			if (connectionPoolName == null) {
				connectionPoolName = connectionPoolSchema.getDefaultJDBCPoolName();
				setAsDefaultConnectionPool = true;
			}
			if (connectionPoolName == null) {
				throw new MalformedMRLException("The JDBC connection pool name is not defined. Please specify the JDBC connection pool in the XML resource file.");
			}
			IJDBCConnectionPool jdbcConnectionPool = jdbcConnectionPoolManager.getConnectionPool(connectionPoolName);
			if (jdbcConnectionPool == null) {
				ConnectionPoolSchema.JDBCPartition jdbcPartition = connectionPoolSchema.getJDBCPartition(connectionPoolName);
				if (jdbcPartition == null) {
					throw new MalformedMRLException("The JDBC Connection Pool named \"" + connectionPoolName + "\" is not defined. Please verify the XML resource file.");
				}
				try {
					jdbcConnectionPool = new JDBCConnectionPool(jdbcPartition.getJDBCURL(), jdbcPartition.getJDBCDriver(),
							jdbcPartition.getUserName(), jdbcPartition.getPassword(), 
							jdbcPartition.getServer(), jdbcPartition.getDatabase(), 
							jdbcPartition.getInitialCapacity(), jdbcPartition.getMaximumCapacity());
				} catch (Exception e) {
					throw new MalformedMRLException(e);
				} 
				if (setAsDefaultConnectionPool) {
					jdbcConnectionPoolManager.setDefaultConnectionPool(jdbcConnectionPool);
				}
				jdbcConnectionPoolManager.putJDBCConnectionPool(connectionPoolName, jdbcConnectionPool);
			}
			
			transportTopic = null;
			try {
				transportTopic = getResolvedTransportTopic(schemaDBMessagePartition.getSQL(), attributes);
			} catch (Exception e) {
				throw new MalformedMRLException("Cannot construct MRL due to invalid attributes, " + context + ".");
			}
			mrl = new MRL(jdbcConnectionPool.getMRL(), spec);
			mrl.setTransportTopic(transportTopic);
			mrl.setConversionType(conversionType);
			break;

		case MRL.MT_RULE_CLASS:
			// Naflet rule class
			mrl = new MRL("naf:quarivan:ruleclass://localhost/" + spec);
			break;
			
		case MRL.MT_RULE_CHAIN:
			// Naflet rule chain
			mrl = new MRL("naf:quarivan:rulechain://localhost/" + spec);
			break;

		default:
			break;
		}
		
		// Tag the MRL with the message type of its partition.
		if (mrl != null) {
			mrl.setMessageType(messageType);

			// Keep the attributes on the MRL.
			mrl.setAttributes(attributes);
		}
		
		return mrl;
	}

	/**
	 * Returns the resolved transport topic by the specified attribute list.
	 * 
	 * @param transportTopic
	 *            Transport topic. It may contain attributes marked with '%%'.
	 * @param attributeList
	 *            The attribute list with multiple '&' deliminator. <key1>=<value1>&<key2>=<value2>...
	 */
	private String getResolvedTransportTopic(String transportTopic, String attributeList)
	{
		int index = transportTopic.indexOf("%%");
		String resolvedTransportTopic = null;
		if (index == -1) {
			resolvedTransportTopic = transportTopic;
		} else {
			// attributeList contains substitution parameters.
			// parse the transport topic by the '%%' delimiter
			// and replace any tokens that matches the attributeList with the
			// corresponding values.
			StringTokenizer st = new StringTokenizer(" " + transportTopic, "%%");
			String[] tokens = new String[st.countTokens()];
			String[] parts = new String[tokens.length];
			int count = 0;
			while (st.hasMoreTokens()) {
				parts[count] = st.nextToken();
				if (st.hasMoreTokens()) {
					tokens[count] = st.nextToken();
				}
				count++;
			}

			// process attribute list
			st = new StringTokenizer(attributeList, "&");
			resolvedTransportTopic = "";
			String[] values = new String[count];
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				StringTokenizer st2 = new StringTokenizer(token, "=");
				String attribute = st2.nextToken();
				String value;
				if (st2.hasMoreTokens()) {
					value = st2.nextToken();
				} else {
					value = "";
				}

				for (int i = 0; i < count; i++) {
					if (attribute.equals(tokens[i])) {
						values[i] = value;
						break;
					}
				}
			}
			// Each token takes its own value, whatever order the attributes come in.
			int j = 0;
			for (; j < count && values[j] != null; j++) {
				resolvedTransportTopic += parts[j] + values[j];
			}
			if (j < parts.length && parts[j] != null) {
				resolvedTransportTopic += parts[j];
			}
		}
		
		return resolvedTransportTopic.trim();
	}
	
	/**
	 * Returns the resolved transport topic by the specified MRL attributes.
	 * 
	 * @param transportTopic
	 *            Transport topic. It may contain attributes marked with '%%'.
	 * @param attributes
	 *            MRL attributes in name/value pair array
	 *            {@link MRL.Attribute}. The value of the attribute may be null.
	 */
	private String getResolvedTransportTopic(String transportTopic, MRL.Attribute[] attributes)
	{
		int index = transportTopic.indexOf("%%");
		String resolvedTransportTopic = null;
		if (index == -1) {
			resolvedTransportTopic = transportTopic;
		} else {
			// attributes contain substitution parameters.
			// parse the transport topic by the '%%' delimiter
			// and replace any tokens that matches the attributes with the
			// corresponding values.
			StringTokenizer st = new StringTokenizer(" " + transportTopic, "%%");
			String[] tokens = new String[st.countTokens()];
			String[] parts = new String[tokens.length];
			int count = 0;
			while (st.hasMoreTokens()) {
				parts[count] = st.nextToken();
				if (st.hasMoreTokens()) {
					tokens[count] = st.nextToken();
				}
				count++;
			}

			// process attributes
			resolvedTransportTopic = "";
			String[] values = new String[count];
			for (int i = 0; i < attributes.length; i++) {
				String attribute = attributes[i].name;
				String value = attributes[i].value;
				if (value == null) {
					value = "";
				}

				for (int k = 0; k < count; k++) {
					if (attribute.equals(tokens[k])) {
						values[k] = value;
						break;
					}
				}
			}
			// Each token takes its own value, whatever order the attributes come in.
			int j = 0;
			for (; j < count && values[j] != null; j++) {
				resolvedTransportTopic += parts[j] + values[j];
			}
			if (j < parts.length && parts[j] != null) {
				resolvedTransportTopic += parts[j];
			}
		}
		
		return resolvedTransportTopic.trim();
	}

	/**
	 * Returns the message listener of the adapter for the specified MRL. The
	 * queue is not used.
	 * 
	 * @param mrl
	 *            Message Location Reference
	 * @param queue
	 *            SmartEventQueue created by SmartEventQueueManager
	 * @return Message listener. Returns null if the adapter could not be
	 *         obtained
	 */
	private IMessageListener createMessageListener(MRL mrl, ISmartEventQueue queue)
	{
		IMessageListener messageListener = null;
		try {
			IMessageAdapter adapter = getMessageAdapter(mrl);
			messageListener = adapter.getMessageListener();
		} catch (MalformedMRLException e) {
			e.printStackTrace();
		} catch (TransportException e) {
			e.printStackTrace();
		}
		
		return messageListener;
	}

	/**
	 * Sets the reply listener on the adapter for the specified MRL and returns
	 * the adapter's message listener.
	 * @param mrl Message Location Reference
	 * @param replyListener Listener that receives the replies
	 * @return Message listener, or null if no adapter could be obtained
	 */
	private IMessageListener createMessageListener(MRL mrl, IReplyMessageListener replyListener)
	{
		IMessageListener messageListener = null;
		try {
			IMessageAdapter adapter = getMessageAdapter(mrl);
			if (adapter == null) {
				return null;
			}
			adapter.setReplyMessageListener(replyListener);
			messageListener = adapter.getMessageListener();
		} catch (MalformedMRLException e) {
			e.printStackTrace();
		} catch (TransportException e) {
			e.printStackTrace();
		}
		
		return messageListener;
	}
	

	/**
	 * Removes the message adapter specified by the MRL.
	 * @param mrl Message Location Reference
	 */
	private void removeAdapter(MRL mrl)
	{
		if (mrl == null) {
			return;
		}
		String schemaName = this.messageParser.getDefaultSchemaName();
		this.messageParser.removeAdapter(schemaName, mrl);
	}
	
	/**
	 * Returns the message adapter for the specified MRL. If the adapter is
	 * currently not in the MessageParser's adapter pool then it creates and
	 * initializes a new one.
	 * 
	 * @param mrl
	 *            Message Location Reference
	 * @throws MalformedMRLException
	 *             Thrown if the specified MRL is invalid
	 * @throws TransportException
	 *             Thrown if no adapter can be created or initialized
	 */
	public synchronized IMessageAdapter getMessageAdapter(MRL mrl) throws MalformedMRLException, TransportException
	{
		if (mrl == null) {
			return null;
		}
		
		String context = mrl.getContext();

		String schemaName = messageParser.getDefaultSchemaName();
		IMessageAdapter messageAdapter = messageParser.getAdapter(schemaName, mrl);
		if (messageAdapter == null) {
			
			// adapter not found. create one from the message partition
			messageAdapter = messageParser.createAdapter(schemaName, mrl);
			if (messageAdapter == null) {
				throw new TransportException("The adapter not found. Context = " + context + ", MRL = " + mrl);
			} else {
				try {
					messageAdapter.init(mrl);
				} catch (TransportException e) {
					messageParser.removeAdapter(schemaName, mrl);
					throw e;
				}
			}
		}
		return messageAdapter;
	}
	
	@Override
	public void removeExecution(Object executionID)
	{
		TransportPair pair = (TransportPair)executeTransportPairMap.remove(executionID);
	}

	/**
	 * Removes the specified mrl from the listener of the execution's
	 * transport pair.
	 * 
	 * @param executionID
	 *            Unique execution ID
	 * @param mrl
	 *            Message Location Reference
	 */
	public void removeExecutionMRL(String executionID, MRL mrl)
	{
		TransportPair pair = (TransportPair)executeTransportPairMap.get(executionID);
		pair.listener.removeMRL(mrl);
	}

	/**
	 * Creates and returns a unique inbox topic. It is the caller's
	 * responsibility to remove the inbox topic once it is no longer in use.
	 * @param mrl MRL
	 * @return Unique inbox topic, or null if the adapter has no transport service
	 * @throws MalformedMRLException 
	 * @throws TransportException 
	 */
	@Override
	public String createInboxTopic(MRL mrl) throws TransportException, MalformedMRLException
	{
		IMessageAdapter adapter = getMessageAdapter(mrl);
		ITransportService transportService = adapter.getTransportService();
		if (transportService == null) {
			return null;
		}
		return transportService.createInboxTopic();
	}

	/**
	 * Removes the specified inbox topic. It is the caller's responsibility to
	 * call this method and remove inbox topic that has been created using
	 * createInboxTopic().
	 * 
	 * @param mrl MRL
	 * @param inboxTopic
	 *            Unique inbox topic
	 * @throws TransportException 
	 */
	@Override
	public void removeInboxTopic(MRL mrl, String inboxTopic) throws TransportException
	{
		try {
			IMessageAdapter adapter = getMessageAdapter(mrl);
			ITransportService transportService = adapter.getTransportService();
			if (transportService == null) {
				return;
			}
			transportService.removeInboxTopic(inboxTopic);
		} catch (MalformedMRLException e) {
			throw new TransportException(e);
		}
	}
	
	@Override
	public UserTransaction getUserTransaction(Object executionID, MRL mrl)
	{
		UserTransaction userTransaction = null;
		
		TransportPair pair = (TransportPair)executeTransportPairMap.get(executionID);
		
		try {
			IMessageAdapter adapter = getMessageAdapter(mrl);
			if (pair == null) {
				pair = new TransportPair();
				pair.listener = adapter.getMessageListener();
				pair.service = adapter.getTransportService();
				executeTransportPairMap.put(executionID, pair);
			}
			if (pair.service != null) {
				userTransaction = pair.service.getUserTransaction();
			}
		} catch (TransportException e1) {
			e1.printStackTrace();
		} catch (MalformedMRLException e1) {
			e1.printStackTrace();
		}
		
		return userTransaction;
	}

	/**
	 * Receives a message for the MRL through its message adapter. Only the
	 * message queue and database message types are handled; null is returned
	 * for the others.
	 * 
	 * @param executionID
	 *            Unique execution ID
	 * @param mrl Message Location Reference
	 * @param message Object that represents content defined by the message transport provider
	 * @param timeoutInMilliSec
	 *            Timeout in milliseconds.
	 * @param inboxTopic Reply topic. Null if no reply is needed.
	 * @return Object that represents message defined by the messaging transport provider
	 * @throws TransportException 
	 * @throws MalformedMRLException 
	 */
	@Override
	public Object receive(Object executionID, MRL mrl, Object message, long timeoutInMilliSec, String inboxTopic) throws TransportException, MalformedMRLException
	{
		Object replyObject = null;
		try {
			IMessageAdapter adapter = getMessageAdapter(mrl);
			switch (mrl.getMessageType()) {
			case MRL.MT_MESSAGE:
				replyObject = adapter.receive(mrl, message, timeoutInMilliSec, inboxTopic);
				break;

			case MRL.MT_DBMESSAGE:
				replyObject = adapter.receive(mrl, message, timeoutInMilliSec, inboxTopic);
				break;
			}
		} catch (TransportException e) {
			throw e;
		}
		return replyObject;
	}

	public Object receive2(Object executionID, MRL mrl, Object message, long timeoutInMilliSec, String inboxTopic) throws TransportException, MalformedMRLException
	{
		Object replyObject = null;
		TransportPair pair = (TransportPair)executeTransportPairMap.get(executionID);
		IMessageAdapter adapter = getMessageAdapter(mrl);

		switch (mrl.getMessageType()) {
		case MRL.MT_MESSAGE:
			replyObject = adapter.receive(mrl, message, timeoutInMilliSec, inboxTopic);
			break;

		case MRL.MT_DBMESSAGE:
			replyObject = adapter.receive(mrl, message, timeoutInMilliSec, inboxTopic);
			break;
		}
		return replyObject;
	}
	
	public void execute2(Object executionID, MRL mrl, Object message, IReplyMessageListener replyListener, String outboxTopic) throws TransportException, MalformedMRLException
	{	
		TransportPair pair = (TransportPair)executeTransportPairMap.get(executionID);
		IMessageAdapter adapter = getMessageAdapter(mrl);

		if (pair == null) {
			pair = new TransportPair();
			pair.listener = createMessageListener(mrl, replyListener);
			pair.service = adapter.getTransportService();
			executeTransportPairMap.put(executionID, pair);
		}
		
		if (pair.service != null) {
			mrl.setReplyTransportTopic(pair.service.createInboxTopic());
		}
		if (pair.listener != null) {
			pair.listener.addMRL(mrl, null);
		}
		Object rawMsg = adapter.convertToRawMessageType(mrl, message);
		if (pair.service == null) {
			adapter.execute(executionID, mrl, message, replyListener, outboxTopic);
		} else {
			if (rawMsg == null) {
				if (mrl.getOperation() != null && mrl.getOperation().equals("browse")) {
					pair.service.sendRequest(mrl.getTransportTopic(), mrl.getReplyTransportTopic(), "browse", pair.listener, outboxTopic);
				} else {
					pair.service.sendRequest(mrl.getTransportTopic(), null, 100000L, null);
				}
			} else {
				pair.service.sendRequest(mrl.getTransportTopic(), mrl.getReplyTransportTopic(), rawMsg, pair.listener, outboxTopic);
			}
		}		
	}
	
	/**
	 * Executes the MRL through its message adapter. The replyListener is
	 * notified of replies.
	 * 
	 * @param executionID
	 *            Unique execution ID
	 * @param mrl
	 *            Message Location Reference
	 * @param replyListener
	 *            Callback listener for receiving replies from the MRL
	 * @param outboxTopic
	 * 			  Outbox topic for the caller.
	 * @throws TransportException 
	 * @throws MalformedMRLException 
	 */
	@Override
	public void execute(Object executionID, MRL mrl, Object message, IReplyMessageListener replyListener, String outboxTopic) throws TransportException, MalformedMRLException
	{
		IMessageAdapter adapter = getMessageAdapter(mrl);
		adapter.execute(executionID, mrl, message, replyListener, outboxTopic);
	}
	
	@Override
	public void publish(Object publisherID, MRL mrl, Object message)
	{
		try {
			ITransportService transportService = (ITransportService)publishTransportMap.get(publisherID);
			IMessageAdapter adapter = getMessageAdapter(mrl);
			Object rawMsg = adapter.convertToRawMessageType(mrl, message);
			if (transportService == null) {
				transportService = adapter.getTransportService();
				publishTransportMap.put(publisherID, transportService);
			}
			transportService.publish(mrl.getTransportTopic(), rawMsg);
		} catch (TransportException e1) {
			e1.printStackTrace();
		} catch (MalformedMRLException e1) {
			e1.printStackTrace();
		}		
	}
	
	@Override
	public void removePublisher(Object publisherID)
	{
		ITransportService transportService = (ITransportService)publishTransportMap.remove(publisherID);
		if (transportService == null) {
			return;
		}
		
		try {
			transportService.terminate();
		} catch (TransportException e) {
			e.printStackTrace();
		}
	}

	private class TransportPair
	{
		public ITransportService service;
		public IMessageListener listener;
		
		TransportPair()
		{
			this(null, null);
			
		}
		
		TransportPair(ITransportService service, IMessageListener listener)
		{
			this.service = service;
			this.listener = listener;
		}
	}
	
	private class FetcherData
	{
		public String queueName;
		public MRL mrl;
		
		public FetcherData(String queueName, MRL mrl)
		{
			this.queueName = queueName;
			this.mrl = mrl;
		}
	}
	
	@Override
	public float getMessageRate()
	{
		return MessageListenerImpl.getMessageRate();
	}

	@Override
	public void startNaflets()
	{
		if (nafletParser == null) {
			System.err.println("ERROR: Naflet undefined. Please configure the naflets in the resource XML file.");
			return;
		}
		
		NafletSchema schema = nafletParser.getSchema();
		if (schema == null) {
			return;
		}
		
		NafletSchema.NafletPartition[] nafletPartitions = schema.getNafletPartitions();
		
		for (int i = 0; i < nafletPartitions.length; i++) {
			if (nafletPartitions[i].isEnabled()) {
				try {
					Object obj = nafletPartitions[i].createNaflet();
					if (obj instanceof INaflet) {
						NafletData nafletData = new NafletData((INaflet)obj, false);
						if (nafletData.naflet.initNaflet(nafletPartitions[i].getProperties())) {
							nafletMap.put(nafletPartitions[i].getName(), nafletData);
						}
					} else {
						nafletMap.put(nafletPartitions[i].getName(), obj);
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		
		// Only the naflets created above are started; one whose init failed is not created again.
		for (int i = 0; i < nafletPartitions.length; i++) {
			if (nafletPartitions[i].isEnabled() && nafletMap.get(nafletPartitions[i].getName()) != null) {
				startNaflet(nafletPartitions[i].getName());
			}
		}
	}
	
	@Override
	public void stopNaflets()
	{
        Set keySet = nafletMap.keySet();
        String[] nafletIDs = (String[])keySet.toArray(new String[0]);
        for (int i = 0; i < nafletIDs.length; i++) {
        	Object obj = nafletMap.get(nafletIDs[i]);
        	if (obj instanceof NafletData) {
        		NafletData nafletData = (NafletData)obj;
        		nafletData.naflet.stopNaflet();
        		nafletData.active = false;
        		nafletMap.remove(nafletIDs[i]);
        	}
        }
	}

	@Override
	public void startNaflet(String nafletName)
	{
		Object obj = nafletMap.get(nafletName);
		if (obj == null) {
			NafletSchema schema = nafletParser.getSchema();
			if (schema == null) {
				return;
			}
			
			NafletSchema.NafletPartition nafletPartition = schema.getNafletPartition(nafletName);
			if (nafletPartition == null) {
				return;
			}
			
			try {
				obj = nafletPartition.createNaflet();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (obj instanceof INaflet) {
				NafletData nafletData = new NafletData((INaflet)obj, true);
				nafletData.active = nafletData.naflet.initNaflet(nafletPartition.getProperties());
				if (nafletData.active) {
					nafletData.naflet.startNaflet();
					nafletMap.put(nafletPartition.getName(), nafletData);
				}
			} else {
				nafletMap.put(nafletPartition.getName(), obj);
			}
		} else if (obj instanceof NafletData) {
			NafletData nafletData = (NafletData)obj;
			if (nafletData.active == false) {
				nafletData.naflet.startNaflet();
				nafletData.active = true;
			}
		}
	}

	@Override
	public void stopNaflet(String nafletName)
	{
		Object obj = nafletMap.get(nafletName);
		if (obj == null) {
			return;
		}

		if (obj instanceof NafletData) {
			NafletData nafletData = (NafletData)obj;
			if (nafletData.active) {
				nafletData.naflet.stopNaflet();
				nafletData.active = false;			
			}
		}
		
		nafletMap.remove(nafletName);		
	}

	private class NafletData
	{
		public INaflet naflet;
		public boolean active = false;
		
		public NafletData(INaflet naflet, boolean active)
		{
			this.naflet = naflet;
			this.active = active;
		}
	}
}
