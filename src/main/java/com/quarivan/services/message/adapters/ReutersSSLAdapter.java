/*
 * Connects to a message broker at the MRL host and port, then, by MRL protocol, sets up either a
 * real-time record service or a time series service pool, and finally runs the broker on its own
 * thread. subscribe and unsubscribe keep one real record per topic with a reference count, so
 * repeated subscriptions share the record and only the last unsubscribe releases it. Record and
 * field callbacks push the record symbol, as topic, and the record or field into the shared
 * messageListener. convertMessage turns a received RTRecord or RTField into an XMapMessage or a
 * mapped data object by conversion type, and record-to-object conversion also registers the mapped
 * fields with a per-symbol FieldClient so later field updates reach the listener.
 */
package com.quarivan.services.message.adapters;

import com.quarivan.message.IDataObject;
import com.quarivan.message.MRL;
import com.quarivan.message.MalformedMRLException;
import com.quarivan.message.XMapMessage;
import com.quarivan.message.query.IReplyMessageListener;
import com.quarivan.net.transport.TransportException;
import com.quarivan.services.message.DataObjectSchema;
import com.quarivan.services.message.MessageSchema;
import com.quarivan.services.message.listeners.LastMessageListenerImpl;
import com.reuters.broker.MessageBroker;
import com.reuters.sfc.historical.general.TimeSeriesService;
import com.reuters.sfc.historical.general.TimeSeriesServicePool;
import com.reuters.sfc.historical.general.TimeSeriesServicePoolClient;
import com.reuters.sfc.historical.impl.srcside.broker.BrokerTimeSeriesService;
import com.reuters.sfc.historical.impl.srcside.broker.BrokerTimeSeriesServicePool;
import com.reuters.sfc.realtime.general.RTField;
import com.reuters.sfc.realtime.general.RTFieldClient;
import com.reuters.sfc.realtime.general.RTRecord;
import com.reuters.sfc.realtime.general.RTRecordClient;
import com.reuters.sfc.realtime.general.RTRecordService;
import com.reuters.sfc.realtime.general.RTRecordServicePool;
import com.reuters.sfc.realtime.general.RTRecordServicePoolClient;
import com.reuters.sfc.realtime.impl.srcside.broker.BrokerRTRecordService;
import com.reuters.sfc.realtime.impl.srcside.broker.BrokerRTRecordServicePool;
import com.reuters.utility.ObjectId;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

public class ReutersSSLAdapter extends AbstractMessageAdapter
{
	/**
	 * Created by init from the MRL host and port, and run as a Runnable on its own thread.
	 */
	private MessageBroker broker;
	/**
	 * Only the "ssl:reuters:rtrecord" protocol sets the rtrecord fields, and only
	 * "ssl:reuters:timeseries" sets the time series fields; the others stay null.
	 */
	private BrokerRTRecordServicePool rtServicePool;
	private BrokerTimeSeriesServicePool timeSeriesPool;
	private BrokerRTRecordService rtService;
	private BrokerTimeSeriesService timeSeriesService;
	
	/**
	 * One client shared by every record that subscribe creates; unsubscribe drops it from each
	 * record again.
	 */
	private RecordClient recordClient = new RecordClient();
	// key=symbol, value=RecordRef
	private HashMap recordMap = new HashMap(100, 0.8f);
	// key=symbol, value=FieldClient
	private HashMap fieldClientMap = new HashMap(100, 0.8f);

	/**
	 * Forwards sync, stale and update-complete events to messageListener, with the record symbol
	 * as the topic and the record as the message; the other events are ignored.
	 */
	private class RecordClient implements RTRecordClient
	{

		/*** 
		 * Implementation of com.reuters.sfc.realtime.general.RTRecordClient
		 ***/


		public void processRecordSync(RTRecord record)
		{
			messageListener.messageReceived(record.symbol(), null, record);
		}


		public void processRecordStale(RTRecord record)
		{
			messageListener.messageReceived(record.symbol(), null, record);
		}


		public void processRecordNotStale(RTRecord record)
		{
			// do nothing at this time
		}


		public void processRecordInactive(RTRecord record)
		{
			// do nothing at this time
		}


		public void processUpdate(RTRecord record, int fieldIdx)
		{
			// do nothing at this time
		}


		public void processRecordInfo(RTRecord record)
		{
			// do nothing at this time
		}

		/**
		 * Sent once the record's field updates are in, so the listener gets the whole record.
		 */
		public void processUpdateComplete(RTRecord record)
		{
			messageListener.messageReceived(record.symbol(), null, record);
		}


		public void processRecordResync(RTRecord record)
		{
			// do nothing at this time
		}


		public void processResyncComplete(RTRecord record)
		{
			// do nothing at this time
		}
	}
	
	/**
	 * One client per symbol, kept in fieldClientMap; it listens to the fields that record
	 * conversion registers, and each field update reaches messageListener under that symbol.
	 */
	private class FieldClient implements RTFieldClient
	{
		private String topic;
		private ArrayList fieldList = new ArrayList(40);
		
		public FieldClient(String symbol)
		{
			this.topic = symbol;
		}
		
		/* 
		 * Implementation for com.reuters.sfc.realtime.general.RTFieldClient
		 */
		
		public void processFieldUpdate(RTField field)
		{
			messageListener.messageReceived(topic, null, field);
		}
		
		public void addField(RTField field)
		{
			// The contains check means a field converted again for the same symbol is neither
			// listed nor registered a second time.
			if (fieldList.contains(field) == false) {
				fieldList.add(field);
				field.addClient(this);
			}
		}
		
		public void drop()
		{
			// The list is copied and cleared before the clients are dropped, so after drop the
			// client holds no fields and a second drop does nothing.
			RTField fields[] = (RTField[])fieldList.toArray(new RTField[0]);
			fieldList.clear();
			for (int i = 0; i < fields.length; i++) {
				fields[i].dropClient(this);
			}
		}
	}
	
	private class RTClient implements RTRecordServicePoolClient
	{

		/*** 
		 * Implementation of com.reuters.sfc.realtime.general.RTRecordServicePoolClient
		 ***/



		public void processRTRecordServiceAdd(RTRecordServicePool recordServicePool, RTRecordService recordService)
		{			
			// do nothing at this time
		}

		public void processRTRecordServiceDrop(RTRecordServicePool recordServicePool, RTRecordService recordService)
		{			
			// do nothing at this time
		}
	}
	
	/**
	 * Keeps the record reference. This data structure is needed primarily for
	 * maintaining virtual channels.
	 * 
	 *
	 */
	private class RecordRef
	{
		/**
		 * Topic under which the ref is stored in recordMap.
		 */
		private String topic;
		private RTRecord record;
		private FieldClient fieldClient;
		/**
		 * Counts subscribe calls for the topic minus unsubscribe calls; the real record is
		 * released only when it falls to zero.
		 */
		private int refCount = 0;			
		/**
		 * Fields registered through subscribeField; unsubscribe drops fieldClient from each of
		 * them.
		 */
		private ArrayList fieldList = new ArrayList();
		
		public RecordRef(String topic, RTRecord record)
		{
			this.topic = topic;
			this.record = record;
			fieldClient = new FieldClient(topic);
		}
		
		public void incrementRefCount()
		{
			refCount++;
		}
		
		public void decrementRefCount()
		{
			refCount--;
		}
		
		public boolean isReferenced()
		{
			return refCount > 0;
		}
		
		public RTRecord getRTRecord()
		{
			return record;
		}

		public void subscribeField(RTField field)
		{
			fieldList.add(field);
			field.addClient(fieldClient);
		}
		
		/**
		 * Drops the field client from every subscribed field, then the shared recordClient from
		 * the record, so no further callbacks arrive for this topic.
		 */
		public void unsubscribe()
		{
			RTField fields[] = (RTField[])fieldList.toArray(new RTField[0]);
			fieldList.clear();
			for (int i = 0; i < fields.length; i++) {
				fields[i].dropClient(fieldClient);
			}
			record.dropClient(recordClient);
		}
	}

	/**
	 * Registered with the time series pool by init; it ignores service add and drop events.
	 */
	private class TimeSeriesClient implements TimeSeriesServicePoolClient
	{

		/*** 
		 * Implementation of com.reuters.sfc.historical.general.TimeSeriesServicePoolClient
		 ***/


		public void processTimeSeriesServiceAdd(TimeSeriesServicePool timeSeriesServicePool, TimeSeriesService timeSeriesService)
		{			
			// do nothing at this time
		}


		public void processTimeSeriesServiceDrop(TimeSeriesServicePool timeSeriesServicePool, TimeSeriesService timeSeriesService)
		{			
			// do nothing at this time
		}
	}

	/**
	 * The listener handed to the super constructor is then bound back to this adapter.
	 */
	public ReutersSSLAdapter()
	{
		super(new LastMessageListenerImpl());
		((LastMessageListenerImpl)messageListener).setAdapter(this);
	}

	@Override
	public void init(MRL mrl) throws TransportException
	{
		// Checked first, since every later step reads the MRL.
		if (mrl == null) {
			throw new TransportException("Invalid MRL supplied.");
		}
				
		MessageSchema.MessagePartition partition = schema.getMessagePartition(mrl.getContext());
		String protocol = mrl.getProtocol();
		String hostName = mrl.getHost(); // host
		int portNumber = mrl.getPortNumber();
		// A port of -1 from the MRL is replaced by 8603, which the broker and the time series
		// service then use.
		if (portNumber == -1) {
			portNumber = 8603;
		}

		// objID.lastN(1) serves as the broker ID for every pool and service created below.
		ObjectId objID = new ObjectId(getClass().getName());       
		
		broker = new com.reuters.broker.MessageBroker(hostName, portNumber); // host, port
		
		// Any protocol other than the two checked here sets up no service; only the broker is
		// started.
		if (protocol.equals("ssl:reuters:rtrecord")) {

			String rtQueuePendingLimitStr = partition.getProperty("service.rtrecord.pool.limit");
			// Default 5. A value that fails to parse, such as "abc", is reported on stderr and 5
			// is kept.
			int rtQueuePendingLimit = 5;
			if (rtQueuePendingLimitStr != null) {
				try {
					rtQueuePendingLimit = Integer.parseInt(rtQueuePendingLimitStr);
				} catch (Exception ex) {
	            	System.err.println("Invalid service.rtrecord.pool.limit value. Defaulting to " + rtQueuePendingLimit + ". " + ex.getMessage());
				}
			}
			
			String rtServiceName = partition.getProperty("service.rtrecord.name");
            rtServicePool = new BrokerRTRecordServicePool(broker, objID.lastN(1), "RTRecordServicePool:" + hostName, rtQueuePendingLimit); // broker, brokerID, poolName, rtServicePool.limit
            // The pool is enabled before the service is put into it.
            rtServicePool.enable();
            
            int rtBrokerPendingLimit = 5;
            String rtBrokerPendingLimitStr = partition.getProperty("service.rtrecord.broker.limit");
            if (rtBrokerPendingLimitStr != null) {
            	try {
            		rtBrokerPendingLimit = Integer.parseInt(rtBrokerPendingLimitStr);
            	} catch (Exception ex) {
	            	System.err.println("Invalid service.rtrecord.broker.limit value. Defaulting to " + rtBrokerPendingLimit + ". " + ex.getMessage());
            	}
            }
            
            // Without "service.rtrecord.name" no rtService exists, and subscribe needs it to
            // create records.
            if (rtServiceName != null) {
	            rtService = new BrokerRTRecordService(objID.lastN(1), rtServiceName, broker, rtBrokerPendingLimit);
	            rtServicePool.put(rtService);
            }
            System.out.println("RTRecordService Initialized.");
		} else if (protocol.equals("ssl:reuters:timeseries")) {
						
			String timeSeriesQueuePendingLimitStr = partition.getProperty("service.timeseries.pool.limit");
			// Default 50. Unlike the rtrecord limits, a value that fails to parse is ignored
			// silently.
			int timeSeriesQueuePendingLimit = 50;
			if (timeSeriesQueuePendingLimitStr != null) {
				try {
					timeSeriesQueuePendingLimit = Integer.parseInt(timeSeriesQueuePendingLimitStr);
				} catch (Exception ex) {
					// ignore
				}
			}
			
            String timeSeriesName = partition.getProperty("service.timeseries.name");            
            
            timeSeriesPool = new BrokerTimeSeriesServicePool(broker, objID.lastN(1), "TimeSeriesServicePool:" + hostName, timeSeriesQueuePendingLimit); // broker, brokerID, poolName, timeSeriesServicePool.limit
            
            timeSeriesPool.enable();
            
            timeSeriesPool.addClient(new TimeSeriesClient());
            
            if (timeSeriesName != null) {
            	timeSeriesService = new BrokerTimeSeriesService(objID.lastN(1), timeSeriesName, hostName, portNumber);
	            timeSeriesService.enable();
            }
		}
		
		// Started last, after the pools and services are set up.
		Thread thread = new Thread(broker, "ReutersSSL MessageBroker");
		thread.start();
	}

	@Override
	public void execute(Object executionID, MRL mrl, Object message, IReplyMessageListener replyListener, String outboxTopic)
			throws TransportException, MalformedMRLException
	{
	}
	
	/**
	 * Needs init with the rtrecord protocol and a service name, since records come from rtService.
	 */
	public void subscribe(String topic) throws TransportException
	{
		// Subscribe to the real channel.
		RecordRef recordRef = (RecordRef)recordMap.get(topic);
		RTRecord record = null;
		// Only the first subscribe to a topic creates the record, adds recordClient and stores a
		// RecordRef; later calls only raise the count.
		if (recordRef == null) {
			record = rtService.rtRecord(topic);
			record.addClient(recordClient);
			recordRef = new RecordRef(topic, record);
			recordMap.put(topic, recordRef);
		}
		recordRef.incrementRefCount();
		
		// record is non-null only on that first call, so the current state is pushed once: an
		// active record without data goes out as stale and one with data as sync, and both reach
		// the listener. An inactive record is dropped and removed from recordMap, so the next
		// subscribe creates it anew.
		if (record != null) {
			if (record.active()) {
				if (!record.hasData()) {
					recordClient.processRecordStale(record);
				} else {
					recordClient.processRecordSync(record);
				}
			} else {
				recordClient.processRecordInactive(record);
				record.dropClient(recordClient);
				recordMap.remove(topic);
				record = null;
			}
		}
	}

	/**
	 * Example: two subscribes, then one unsubscribe leaves the count at 1 and logs VIRTUAL; the
	 * second brings it to 0 and releases the record. A topic never subscribed does nothing.
	 */
	public void unsubscribe(String topic) throws TransportException
	{
		RecordRef recordRef = (RecordRef)recordMap.get(topic);
		if (recordRef != null) {
			recordRef.decrementRefCount();
			if (recordRef.isReferenced() == false) {
				recordMap.remove(topic);
				// The FieldClient is found by record symbol, the key that record conversion stored
				// it under.
				FieldClient fieldClient = (FieldClient)fieldClientMap.remove(recordRef.getRTRecord().symbol());
				if (fieldClient != null) {
					fieldClient.drop();
				}
				recordRef.unsubscribe();
				System.out.println("Unsubscribed - REAL " + topic);
			} else {
				System.out.println("Unsubscribed - VIRTUAL " + topic);
			}
		}
	}
	
	/**
	 * Adds the field name and the field value, as returned by
	 * RTField.string(), to the specified message.
	 * 
	 * @param field Reuters Record Field
	 * @param toMessage specific message to manipulate. Must not be null.
	 * @return XMapMessage
	 */
	public static XMapMessage convertFieldToXMapMessage(RTField field, XMapMessage toMessage)
	{
		toMessage.addValue((String)field.name(), (String)field.string());			
		return toMessage;
	}
	
	/**
	 * Adds the record symbol and all of the record fields, each as the field
	 * name and the value returned by RTField.string(), to the specified
	 * message.
	 * 
	 * Note, the first value is ALWAYS the record symbol (instrument symbol),
	 * stored under "ISI".
	 * 
	 * @param record Reuters Record
	 * @param toMessage specific message to manipulate. Must not be null.
	 * @return XMapMessage
	 */
	public static XMapMessage convertRecordToXMapMessage(RTRecord record, XMapMessage toMessage)
	{
		String symbol = record.symbol();
		// The symbol goes in first under "ISI", ahead of the fields in the record's enumeration
		// order.
		toMessage.addValue("ISI", symbol);
		Enumeration en = record.elements();
		while (en.hasMoreElements()) {
	 		RTField field = (RTField)en.nextElement();
 			toMessage.addValue(field.name(), field.string());			
		}
		return toMessage;
	}
	
	/**
	 * Converts the message received from ReutersSSL transport to XMapMessage
	 * or to a data object, depending on the conversion type.
	 */
	public Object convertMessage(MRL mrl, Object message, Object toDataObject, boolean useReplyContext)
	{
		// Conversion types other than XMapMessage and data object return the message unchanged.
		Object retval = message;
		
		String context = mrl.getContext();
		short conversionType;
		// With useReplyContext the partition's reply context, if named, supplies both the context
		// and the conversion type; without one, the partition's own conversion type is used rather
		// than the MRL's.
		if (useReplyContext) {
			MessageSchema.MessagePartition messagePartition = schema.getMessagePartition(context);
			String replyContext = messagePartition.getReplyContextName();
			if (replyContext != null) {
				context = replyContext;
				MessageSchema.MessagePartition mp = schema.getMessagePartition(replyContext);
				conversionType = mp.getConversionType();
			} else {
				conversionType = messagePartition.getConversionType();
			}
		} else {
			context = mrl.getContext();
			conversionType = mrl.getConversionType();
		}

		switch (conversionType) {
		case MRL.CT_QUARIVAN_XMAP_MESSAGE:
			// Any message that is not an RTRecord is cast to RTField.
			if (message instanceof RTRecord) {
				retval = convertRecordToXMapMessage((RTRecord)message, new XMapMessage());
			} else { // RTField
				retval = convertFieldToXMapMessage((RTField)message, new XMapMessage());
			}
			break;
			
		// A mapped data object is built only when the partition maps fields and names a data
		// object class; otherwise an XMapMessage is built.
		case MRL.CT_DATA_OBJECT: // data object if mapped, otherwise XMapMessage
		{
			MessageSchema.MessagePartition messagePartition = schema.getMessagePartition(context);
			if (message instanceof RTRecord) {
				if (messagePartition.isMapFields() && messagePartition.getDataObjectClass() != null) {
					retval = convertRecordToDataObject(messagePartition, (RTRecord)message, toDataObject);
				} else {
					retval = convertRecordToXMapMessage((RTRecord)message, new XMapMessage());
				}
			} else { // RTField
				if (messagePartition.isMapFields() && messagePartition.getDataObjectClass() != null) {
					retval = convertFieldToDataObject(messagePartition, mrl.getTransportTopic(), (RTField)message, toDataObject);
				} else {
					retval = convertFieldToXMapMessage((RTField)message, new XMapMessage());
				}
			}
			
		}

		// The data object case has no break and falls through to here, which only breaks.
		default:
			break;
		}
		
		return retval;
	}
	

	/**
	 * Creates the data object when none is given and returns null if that fails. An IDataObject
	 * receives an XMapMessage holding just this field. Otherwise the partition named "ISI" gets
	 * the symbol and the partition named like the field gets field.string().
	 */
	private Object convertFieldToDataObject(MessageSchema.MessagePartition messagePartition, String symbol, RTField field, Object toDataObject)
	{		
		DataObjectSchema.FieldPartition[] partitions = messagePartition.getFieldPartitions();
		Object dataObject = toDataObject;
		
		// Create a new instance if toDataObject is not specified.
		if (dataObject == null) {
			try {
				dataObject = messagePartition.createDataObject();
			} catch (IllegalAccessException ex) {
				ex.printStackTrace();
				return null;
			} catch (InstantiationException ex) {
				ex.printStackTrace();
				return null;
			}
		}
		
		if (messagePartition.isImplementsDataObject()) {
			XMapMessage mapMessage = convertFieldToXMapMessage(field, new XMapMessage());
			((IDataObject)dataObject).setXMapMessage(mapMessage);
			return dataObject;
		}
				
		// The symbol passed in is the MRL transport topic, not a record symbol.
		String name = "ISI";
		String fieldName = field.name();
		try {
			for (int i = 0; i < partitions.length; i++) {
				if (name.equals(partitions[i].getName())) {					
					messagePartition.setMethodProperty(dataObject, partitions[i].getDOName(), symbol);
				} else if (fieldName.equals(partitions[i].getName())) {					
					messagePartition.setMethodProperty(dataObject, partitions[i].getDOName(), field.string());
				}
			}
		}
		catch (Exception ex)
		{
			System.err.println(messagePartition.getContextName() + ": Field Name = " + name);
			ex.printStackTrace();
		}		
		
		return dataObject;
	}
	
	/**
	 * Converts RTRecord to a data object 
	 * @param messagePartition Message Partition
	 * @param record Record to be converted to the data object
	 * @param toDataObject Destination data object. If null, a new one is created.
	 * @return data object.
	 */
	private Object convertRecordToDataObject(MessageSchema.MessagePartition messagePartition, RTRecord record, Object toDataObject)
	{		
		// Same creation rule as for fields; an IDataObject receives the whole record as an
		// XMapMessage and gets no field registration.
		DataObjectSchema.FieldPartition[] partitions = messagePartition.getFieldPartitions();
		
		String symbol = (String)record.symbol();
				
		Object dataObject = toDataObject;
		
		// Create a new instance if toDataObject is not specified.
		try
		{
			if (dataObject == null) {
				dataObject = messagePartition.createDataObject();
			}
		}
		catch (IllegalAccessException ex) {
			ex.printStackTrace();
			return null;
		}
		catch (InstantiationException ex) {
			ex.printStackTrace();
			return null;
		}
		
		if (messagePartition.isImplementsDataObject()) {
			XMapMessage mapMessage = convertRecordToXMapMessage(record, new XMapMessage());
			((IDataObject)dataObject).setXMapMessage(mapMessage);
			return dataObject;
		}
		
		// "ISI" is filled only on a newly created object, so an object passed in keeps its own
		// symbol value.
		if (toDataObject == null) {
			String name = "ISI";
			try
			{
				for (int i = 0; i < partitions.length; i++) {
					if (name.equals(partitions[i].getName())) {					
						messagePartition.setMethodProperty(dataObject, partitions[i].getDOName(), symbol);
						break;
					}
				}
				
			}
			catch (Exception ex)
			{
				System.err.println(messagePartition.getContextName() + ": Field Name = " + name);
				ex.printStackTrace();
			}		
		}
		
		// FieldClient is created per symbol.
		FieldClient fieldClient = null;
		// Reused across conversions of the same symbol, so repeated conversions add to one client;
		// unsubscribe removes and drops it.
		fieldClient = (FieldClient)fieldClientMap.get(symbol);
		if (fieldClient == null) {
			fieldClient = new FieldClient(symbol);
			fieldClientMap.put(symbol, fieldClient);
		}
		
		// Convert the record
		String name;
		// For each partition name found in the record the property is set and the field registered
		// with the FieldClient; names missing from the record are skipped, and a failure on one
		// field is logged while the loop goes on.
		for (int i = 0; i < partitions.length; i++) {
			name = partitions[i].getName();
			try
			{
				RTField field = record.fieldByName(name);
				if (field != null) {					
					messagePartition.setMethodProperty(dataObject, partitions[i].getDOName(), field.string());
					fieldClient.addField(field);
					if (record.stale() == false) {
					}
				}
			}
			catch (InvocationTargetException ex) {
				System.err.println(messagePartition.getContextName() + ": Field Name = " + name);
				ex.printStackTrace();
			}
			catch (IllegalAccessException ex) {
				System.err.println(messagePartition.getContextName() + ": Field Name = " + name);
				ex.printStackTrace();
			}
		}		
		
		return dataObject;
	}
	
	private static void dumpRecord(RTRecord record)
	{
		Enumeration en = record.elements();
		while (en.hasMoreElements()) {
	 		RTField field = (RTField)en.nextElement();
			System.out.println(field.toString());
		}		
	}

	@Override
	public Object receive(MRL mrl, Object message, long timeoutInMilliSec, String inboxTopic) throws TransportException
	{
		return null;
	}

}
