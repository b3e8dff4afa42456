/*
 * Connects to an SDP service through an SDPManager built from the MRL host and port, and logs on
 * with credentials taken from the schema's common partition for the MRL context. receive then
 * signs on, stamps a TXRequestHeader request with the sign-on token and a new transaction ID, runs
 * the query, and returns the response wrapped in an AdapterQueryResult that carries its hasMore
 * flag. The remaining methods convert between JMS MapMessage, XMapMessage and data objects. They
 * use the schema's field partitions, where each field's schema name is the key on the JMS side and
 * its data-object name is the key on the XMapMessage or data-object side. close logs off and
 * clears the manager, and finalize calls close.
 */
package com.quarivan.services.message.adapters;

import com.quarivan.message.Datum;
import com.quarivan.message.IDataObject;
import com.quarivan.message.MRL;
import com.quarivan.message.MalformedMRLException;
import com.quarivan.message.XMapMessage;
import com.quarivan.message.XQueryMessage;
import com.quarivan.message.query.IReplyMessageListener;
import com.quarivan.nasdaq.sdp.SDPException;
import com.quarivan.nasdaq.sdp.SDPManager;
import com.quarivan.nasdaq.sdp.TXSignOn;
import com.quarivan.nasdaq.sdp.data.IRequest;
import com.quarivan.nasdaq.sdp.data.IResponse;
import com.quarivan.nasdaq.sdp.data.tx.TXRequestHeader;
import com.quarivan.net.transport.AbstractJMSTransportService;
import com.quarivan.net.transport.TransportException;
import com.quarivan.services.message.AdapterQueryResult;
import com.quarivan.services.message.DataObjectSchema;
import com.quarivan.services.message.MessageSchema;

import java.lang.reflect.InvocationTargetException;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.naming.InitialContext;

/**
 * SDPAdapter is a message adapter for SDP query and IResponse messages.
 * 
 */
public class SDPAdapter extends AbstractMessageAdapter
{
	protected InitialContext initialContext;		
	/**
	 * Assigned by init and cleared by close; while it is non-null, init returns at once and close
	 * calls logoff.
	 */
	protected SDPManager sdpManager;

	/**
	 * Constructs a new SDPAdapter object.
	 */
	public SDPAdapter()
	{
		super();
	}

	public void init(MRL mrl) throws TransportException
	{
		// A transport service or manager that is already set means the adapter is connected, so
		// repeated init calls open no second connection.
		if (this.transportService != null) {
			return;
		}
		
		if (sdpManager != null) {
			return;
		}
		
		System.out.println("Initializing SDP Manager...");
		String host = mrl.getHost();
		int port = mrl.getPortNumber();
		
		try {
			sdpManager = new SDPManager(host, port);
			// The logon comes from the context's properties sdp.orgID, sdp.traderVic, sdp.password.
			MessageSchema.CommonMessagePartition partition = schema.getCommonMessagePartition(mrl.getContext());
			sdpManager.logon(partition.getProperty("sdp.orgID"), partition.getProperty("sdp.traderVic"),
				partition.getProperty("sdp.password"));
		} catch (SDPException ex) {
			// Failures from connecting or logging on are rethrown as TransportException.
			throw new TransportException(ex);
		}
	}

	public void execute(Object executionID, MRL mrl, Object message, IReplyMessageListener replyListener, String outboxTopic) throws TransportException, MalformedMRLException
	{
	}

	/**
	 * Runs one synchronous SDP query and returns an AdapterQueryResult. init must have run first,
	 * because the sign-on comes from sdpManager.
	 */
	public Object receive(MRL mrl, Object message, long timeoutInMilliSec, String inboxTopic) throws TransportException
	{
		System.out.println("SDPAdapter.execute() - Executing query...");
		String topic = mrl.getTransportTopic();
		short conversionType = mrl.getConversionType();
		Object result = null;
		
		try {
			// Each call fetches the sign-on from the manager and signs in synchronously before
			// querying.
			TXSignOn signOn = sdpManager.getTXSignOn("test");
			signOn.signInSynch();
			// The query message is the request; its token and transaction ID are this sign-on's.
			IRequest request = (IRequest) message;
			if (request instanceof TXRequestHeader) {
				((TXRequestHeader) request).token = signOn.getToken();
				((TXRequestHeader) request).transactionID = TXSignOn.createTXID();
			}
			IResponse reply = signOn.query(request);
			// For CT_DATA_OBJECT the private converter already returns an SDPAdapterQueryResult,
			// so the wrap below is skipped. For any other type, the converted value or the raw
			// response is wrapped.
			result = convertMessage(mrl, conversionType, reply);
			// Queries read every reply through an AdapterQueryResult.
			if (!(result instanceof AdapterQueryResult)) {
				AdapterQueryResult qr = new SDPAdapterQueryResult(mrl);
				qr.setResult(result);
				// Copies the response's hasMore flag onto the result, so the caller can see
				// whether more data follows.
				qr.setMore(reply.hasMore());
				result = qr;
			}
		} catch (SDPException ex) {
			throw new TransportException(ex);
		}
		return result;
	}
	
	/**
	 * Chooses the mapping by conversion type. XMap yields the static converter's result, data
	 * object yields a wrapped result with the more flag set, and any other type returns the
	 * response itself. Conversion errors become TransportException.
	 */
	private Object convertMessage(MRL mrl, short conversionType, IResponse response)
		throws TransportException
	{
		System.out.println("SDPAdapter.convertMessage() - Converting message...");
		Object result = response;
		
		switch (conversionType) {
			case MRL.CT_QUARIVAN_XMAP_MESSAGE:
				try {
					result = SDPAdapter.convertMessage(response, new XMapMessage());
				} catch (Exception ex) {
					throw new TransportException(ex);
				}
				break;
			case MRL.CT_DATA_OBJECT:
				System.out.println("Converting to DataObject...");
				// The data-object path reads a DB message partition, not a plain message
				// partition, for the MRL context.
				MessageSchema.DBMessagePartition partition = schema.getDBMessagePartition(mrl.getContext());
				try {					
					AdapterQueryResult qr = new SDPAdapterQueryResult(mrl);
					qr.setResult(this.convertMessageToDataObject(partition, response));
					qr.setMore(response.hasMore());
					result = qr;
				} catch (Exception ex) {
					throw new TransportException(ex);
				}
				break;
			default:
				break;
		}
		return result;
	}
	
	/**
	 * Returns toMessage unchanged; no fields of the response are copied.
	 * @param fromResponse
	 * @param toMessage
	 * @return
	 */
	public static XMapMessage convertMessage(IResponse fromResponse, XMapMessage toMessage)
	{
		return toMessage;
	}
	
	/**
	 * Result type for SDP queries; its nextResult and reply overrides have empty bodies, so
	 * calling them has no effect.
	 */
	private class SDPAdapterQueryResult extends AdapterQueryResult
	{

		public SDPAdapterQueryResult(MRL mrl)
		{
			super(mrl);
		}

		@Override
		public void nextResult()
		{
		}

		@Override
		public void reply(Object message, String inboxTopic) throws TransportException
		{
		}
		
	}
	
	/**
	 * Returns a new instance created by the partition; if instantiation or access fails, the error
	 * is printed and null is returned.
	 */
	private Object convertMessageToDataObject(MessageSchema.DBMessagePartition messagePartition,
			IResponse response)
	{
		Object dataObject = null;
		try {
			DataObjectSchema.FieldPartition[] partitions = messagePartition.getFieldPartitions();
			dataObject = messagePartition.createDataObject();
			for (int i = 0; i < partitions.length; i++) {
				String name = partitions[i].getName();
			}
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (InstantiationException ex) {
			ex.printStackTrace();
		}
				
		return dataObject;
	}

	/**
	 * Converts an incoming JMS MapMessage by the MRL's own conversion type; toDataObject and
	 * useReplyContext are not consulted. The XMap and data-object cases cast message to
	 * MapMessage, so any other input type throws ClassCastException.
	 */
	public Object convertMessage(MRL mrl, Object message, Object toDataObject, boolean useReplyContext)
	{
		String context = mrl.getContext();
		context = mrl.getContext();
		short conversionType = mrl.getConversionType();
		
		switch (conversionType) {
			case MRL.CT_NO_CONVERSION:
				return message;
				
			case MRL.CT_QUARIVAN_XMAP_MESSAGE:
				System.out.println("Converting to XMapMessage...");
				return this.getMapMessage(context, schema, (MapMessage)message);
				
			case MRL.CT_XML_NODE:
				return message;

			case MRL.CT_JMS_MESSAGE:
				return message;
				
			case MRL.CT_DATA_OBJECT:
				System.out.println("Converting to data object...");
				return this.getDataObject(context, schema, (MapMessage)message);
		}
		return message;
	}

	/**
	 * A null message returns null, and so does a JMSException while creating the map message or a
	 * failed field conversion.
	 * Without a JMS transport service (the SDP requests go through the SDPManager) the message is
	 * returned as it is.
	 */
	public Object convertToRawMessageType(MRL mrl, Object message)
	{
		if (message == null) {
			return null;
		}
		if (!(transportService instanceof AbstractJMSTransportService)) {
			return message;
		}
		
		MapMessage jmsMessage = null;
		try {
			jmsMessage = ((AbstractJMSTransportService)transportService).createJMSMapMessage();
		} catch (JMSException ex) {
			return null;
		}
		short conversionType = mrl.getConversionType();
		String context = mrl.getContext();
		// With neither a context nor a schema, the new empty JMS map is returned instead of the
		// input.
		if (context == null && schema == null) {
			return jmsMessage;
		}
		
		switch (conversionType) {
			// These cases, like CT_XML_NODE and CT_JMS_MESSAGE below, return the input and leave
			// the created JMS map unused.
			case MRL.CT_NO_CONVERSION:
				return message;
				
			case MRL.CT_QUARIVAN_XMAP_MESSAGE:
				MessageSchema.MessagePartition messagePartition = schema.getMessagePartition(context);
				XMapMessage mapMessage = (XMapMessage)message;
				// With mapped fields, only schema fields are copied, each under its schema name;
				// otherwise the JMS transport service copies the whole XMapMessage.
				if (messagePartition.isMapFields()) {
					try {
						DataObjectSchema.FieldPartition fieldIds[] = messagePartition.getFieldPartitions();	
						this.convertMessage(fieldIds, mapMessage, jmsMessage);
					} catch (TransportException ex) {
						ex.printStackTrace();
						return null;
					}
				} else {
					try {
						((AbstractJMSTransportService)transportService).convertMessage(mapMessage, jmsMessage);
					} catch (TransportException ex) {
						ex.printStackTrace();
						return null;
					}
				}
				return jmsMessage;
				
			case MRL.CT_XML_NODE:
				return message;

			case MRL.CT_JMS_MESSAGE:
				return message;
				
			case MRL.CT_DATA_OBJECT:
				// An IDataObject gives its XMapMessage; other data objects give each mapped property.
				MessageSchema.MessagePartition dataPartition = schema.getMessagePartition(context);
				try {
					if (dataPartition.isImplementsDataObject()) {
						((AbstractJMSTransportService)transportService).convertMessage(((IDataObject)message).getXMapMessage(), jmsMessage);
					} else {
						DataObjectSchema.FieldPartition fieldIds[] = dataPartition.getFieldPartitions();
						for (int i = 0; i < fieldIds.length; i++) {
							Object field = dataPartition.getMethodProperty(message, fieldIds[i].getDOName());
							if (field != null) {
								// Each property is read by its data-object name and stored under
								// the schema field name, and null properties are skipped. For
								// example, a field named qty with data-object name quantity reads
								// quantity and sets qty.
								jmsMessage.setObject(fieldIds[i].getName(), field);
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					// Any failure during data-object conversion is printed and yields null rather
					// than a partly filled map.
					return null;
				}
				return jmsMessage;
		}
		// Conversion types not matched by the switch return the input unchanged.
		return message;	
	}
	
	public Object convertToRawMessageType(MRL mrl)
	{
		return this.getMessage(mrl);
	}
	
	private Message getMessage(MRL mrl)
	{
		return null;
	}
	
	/**
	 * Builds an XQueryMessage from a JMS map. With mapped fields, only schema fields are copied
	 * and renamed to their data-object names; otherwise the JMS transport service converts every
	 * entry. A TransportException is printed, and the message filled so far is still returned.
	 */
	public XMapMessage getMapMessage(String context, MessageSchema schema, MapMessage jmsMessage)
	{
		if (jmsMessage == null) return null;
		XQueryMessage mapMessage = new XQueryMessage();
		try {
			MessageSchema.MessagePartition messagePartition = schema.getMessagePartition(context);
			if (messagePartition.isMapFields()) {
				DataObjectSchema.FieldPartition fieldIds[] = messagePartition.getFieldPartitions();
				convertMessage(fieldIds, jmsMessage, mapMessage);
			} else {
				((AbstractJMSTransportService)transportService).convertMessage(jmsMessage, mapMessage);
			}
		} catch (TransportException ex) {
			ex.printStackTrace();
		}
		return mapMessage;
	}
	
	
	public Message convertXMapMessageToJMSMessage(XMapMessage fromMapMessage, Message toMessage)
	{
		
		return null;
	}
	
	/**
	 * Returns the constructed data object for the specified JMS MapMessage.
	 * @param context
	 * @param schema
	 * @param jmsMessage
	 * @return
	 */
	public Object getDataObject(String context, MessageSchema schema, MapMessage jmsMessage)
	{
		// Handles three cases. An IDataObject partition gets a new instance holding the converted
		// XMapMessage. A mapped partition with a class gets its properties set from the fields.
		// Otherwise the XMapMessage itself is returned. Creation failures are printed and give
		// null.
		if (jmsMessage == null) return null;
		Object dataObject = null;
		try {
			MessageSchema.MessagePartition messagePartition = schema.getMessagePartition(context);
			if (messagePartition.isImplementsDataObject()) {
				dataObject = messagePartition.createDataObject();
				XMapMessage mapMessage = getMapMessage(context, schema, jmsMessage);
				((IDataObject) dataObject).setXMapMessage(mapMessage);
			} else if (messagePartition.isMapFields() &&
					   messagePartition.getDataObjectClass() != null) {
				dataObject = convertMessageToDataObject(messagePartition, jmsMessage);
			} else {
				dataObject = getMapMessage(context, schema, jmsMessage);
			}
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (InstantiationException ex) {
			ex.printStackTrace();
		}
		return dataObject;
	}

	/**
	 * Converts JMS MapMessage objects to data object.
	 * @param messagePartition
	 * @param fromJMSMessage
	 * @return
	 */
	private Object convertMessageToDataObject(MessageSchema.MessagePartition messagePartition,
										 MapMessage fromJMSMessage)
	{
		Object dataObject = null;
		try {
			dataObject = messagePartition.createDataObject();
			DataObjectSchema.FieldPartition[] partitions = messagePartition.getFieldPartitions();
			// Every field that is present is set as a string through toString, so a numeric 5
			// arrives as "5"; absent fields leave the property untouched.
			for (int i = 0; i < partitions.length; i++) {
				String name = partitions[i].getName();
				Object field = fromJMSMessage.getObject(name);
				if (field != null) {
					messagePartition.setMethodProperty(dataObject, partitions[i].getDOName(), field.toString());
				}
			}
			
		} catch (InvocationTargetException ex) {
			// Any failure is printed, and the object built so far is returned, or null if creation
			// itself failed.
			ex.printStackTrace();
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (InstantiationException ex) {
			ex.printStackTrace();
		} catch (JMSException ex) {
			ex.printStackTrace();
		}
		
		return dataObject;
	}
	
	/**
	 * Copies contents of fromJMSMessage to toMapMessage.
	 * @param partitions
	 * @param fromJMSMessage
	 * @param toMapMessage
	 * @return
	 */
	protected XMapMessage convertMessage(DataObjectSchema.FieldPartition[] partitions, MapMessage fromJMSMessage, XMapMessage toMapMessage)
			throws TransportException 
	{
		try {
			// Values are read by schema name and stored under data-object names; fields that are
			// absent or null are skipped without notice.
			for (int i = 0; i < partitions.length; i++) {
				String name = partitions[i].getName();
				Object field = fromJMSMessage.getObject(name);
				if (field != null) {
					Datum datum = new Datum(partitions[i].getDOName(), field);
					toMapMessage.addValue(datum);
				}
			}
			return toMapMessage;
		} catch (JMSException ex) {
			throw new TransportException(ex);
		}
	}
	
	/**
	 * Copies contents of fromMapMessage to toJMSMessage.
	 * @param partitions
	 * @param fromMapMessage
	 * @param toJMSMessage
	 * @return
	 */
	protected MapMessage convertMessage(DataObjectSchema.FieldPartition[] partitions, XMapMessage fromMapMessage, MapMessage toJMSMessage)
		throws TransportException
	{
		try {
			// Values are looked up by data-object name and written under schema names. A missing
			// datum is reported on stderr and skipped, not thrown.
			for (int i = 0; i < partitions.length; i++) {
				String name = partitions[i].getName();
				String doName = partitions[i].getDOName();
				Datum datum = fromMapMessage.getDatum(doName);
				if (datum == null) {
					System.err.println("The value of schema field " + doName + " undefined in the message.");				
				} else {
					toJMSMessage.setObject(name, datum.getValue());
				}
			}
			return toJMSMessage;
		} catch (Exception ex) {
			// Every exception, JMS or otherwise, is wrapped in TransportException, which ends the
			// copy at the failing field.
			throw new TransportException(ex);
		}
	}
	
	public void close()
		throws TransportException
	{
		System.out.println("Closing SDP connection");
		// Nothing to log off if never initialized or already closed.
		if (sdpManager == null) {
			return;
		}
		try {
			sdpManager.logoff();
			// Clearing the manager makes a second close a no-op, and lets a later init connect
			// again when no transport service is set.
			sdpManager = null;
		} catch (SDPException ex) {
			// If logoff fails, sdpManager stays set, so close can be called again.
			throw new TransportException(ex);
		}
	}
	

	@Override
	protected void finalize() throws Throwable
	{
		// An exception from close ends finalize before super.finalize runs, and the JVM ignores
		// exceptions thrown by finalizers.
		close();
		super.finalize();
	}
	
	public static void main(String[] args)
	{		
	}
}
