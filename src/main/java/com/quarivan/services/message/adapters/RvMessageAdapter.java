package com.quarivan.services.message.adapters;

import com.quarivan.message.Datum;
import com.quarivan.message.IDataObject;
import com.quarivan.message.MRL;
import com.quarivan.message.MalformedMRLException;
import com.quarivan.message.XMapMessage;
import com.quarivan.message.XQueryMessage;
import com.quarivan.message.query.IReplyMessageListener;
import com.quarivan.net.transport.ITransportMessageListener;
import com.quarivan.net.transport.RvTransportService;
import com.quarivan.net.transport.TransportException;
import com.quarivan.services.message.AdapterQueryResult;
import com.quarivan.services.message.DataObjectSchema;
import com.quarivan.services.message.MessageSchema;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgField;

import java.lang.reflect.InvocationTargetException;

/**
 * Converts between TibrvMsg and XMapMessage or schema data objects, choosing the path from the
 * MRL's conversion type and the context's message partition.
 */
public class RvMessageAdapter extends AbstractMessageAdapter
{
	public RvMessageAdapter()
	{
	}
	
	public void init(MRL mrl) throws TransportException
	{
		// Initialization runs once, so a later call with a different MRL keeps the first transport
		// service.
		if (this.transportService != null) {
			return;
		}
		String protocol = mrl.getProtocol();
		// "rv:tibco:rvd" builds the service from the MRL's port and host strings, and
		// "rv:tibco:rva" from the host and a numeric port. Any other protocol leaves
		// transportService null.
		if (protocol.equals("rv:tibco:rvd")) {
			String service = mrl.getPort();
			String transport = mrl.getHost();
			transportService = new com.quarivan.net.transport.RvTransportService(service, transport);
		}
		else if (protocol.equals("rv:tibco:rva")) {
			String transport = mrl.getHost();
			int port = mrl.getPortNumber();
			transportService = new com.quarivan.net.transport.RvTransportService(transport, port);
		}
	}

	/**
	 * Sends the message to the MRL's transport topic with a new inbox as its reply subject. The
	 * first reply, converted with the reply context, reaches replyListener.
	 */
	public void execute(Object executionID, final MRL mrl, Object message, final IReplyMessageListener replyListener, String outboxTopic) throws TransportException, MalformedMRLException
	{
		transportService.sendRequest(mrl.getTransportTopic(), transportService.createInboxTopic(),
				convertToRawMessageType(mrl, message), new ITransportMessageListener() {
			public void messageReceived(String topic, String replyTopic, Object reply)
			{
				AdapterQueryResult result = new RvAdapterQueryResult(mrl);
				result.setResult(convertMessage(mrl, reply, null, true));
				replyListener.replyReceived(mrl, result);
			}
		}, outboxTopic);
	}


	public Object receive(MRL mrl, Object message, long timeoutInMilliSec, String inboxTopic) throws TransportException
	{
			TibrvMsg rvMsg = null;
			// The request waits up to timeoutInMilliSec. The reply is converted with the MRL's own
			// context, not the reply context, and read through an AdapterQueryResult.
			rvMsg = (TibrvMsg)transportService.sendRequest(mrl.getTransportTopic(), convertToRawMessageType(mrl, message), timeoutInMilliSec, inboxTopic);
			AdapterQueryResult result = new RvAdapterQueryResult(mrl);
			result.setResult(this.convertMessage(mrl, rvMsg, null, false));
			return result;
	}
	
	/**
	 * The result of one request. Replies are sent through execute(), not through the result.
	 */
	private class RvAdapterQueryResult extends AdapterQueryResult
	{
		public RvAdapterQueryResult(MRL mrl)
		{
			super(mrl);
		}

		@Override
		public void reply(Object message, String inboxTopic) throws TransportException
		{
		}
	}
	
	/**
	 * Conversion types 1 and 4 build an XMapMessage or a data object from a TibrvMsg. Types 0, 2,
	 * 3 and any other value return the message unchanged.
	 */
	public Object convertMessage(MRL mrl, Object message, Object toDataObject, boolean useReplyContext)
	{
		String context = mrl.getContext();
		
		short conversionType;
		// With useReplyContext, a reply context set on the partition supplies both the context
		// name and the conversion type. Without one, the request partition's conversion type is
		// used with the original context.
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
			case MRL.CT_NO_CONVERSION:
				return message;
				
			case MRL.CT_QUARIVAN_XMAP_MESSAGE:
				return this.getMapMessage(context, schema, (TibrvMsg)message);
				
			case MRL.CT_XML_NODE:
				return message;

			case MRL.CT_JMS_MESSAGE:
				return message;
				
			case MRL.CT_DATA_OBJECT:
				return this.getDataObject(context, schema, (TibrvMsg)message);
		}
		return message;
	}


	/**
	 * Builds a TibrvMsg seeded from the MRL attributes, then fills it from the message by
	 * conversion type. A null message returns the seeded TibrvMsg.
	 */
	public Object convertToRawMessageType(MRL mrl, Object message)
	{
		TibrvMsg rvMsg = this.getRvMsg(mrl);
		if (message == null) {
			return rvMsg;
		}
		
		String context = mrl.getContext();
		if (context == null && schema == null) {
			return rvMsg;
		}
		
		MessageSchema.MessagePartition messagePartition = schema.getMessagePartition(context);
			
		try {		
			switch (mrl.getConversionType()) {
				case MRL.CT_QUARIVAN_XMAP_MESSAGE:
					XMapMessage mapMessage = (XMapMessage)message;
					if (messagePartition.isMapFields()) {
						DataObjectSchema.FieldPartition fieldIds[] = messagePartition.getFieldPartitions();
						this.convertMessage(fieldIds, mapMessage, rvMsg);
					} else {
						RvTransportService.convertMessage(mapMessage, rvMsg);
					}
					break;
				
				case MRL.CT_XML_NODE:
					// There is no conversion here.
					break;
	
				case MRL.CT_JMS_MESSAGE:
					// There is no conversion here - use rvMsg as is.
					break;
					
				case MRL.CT_DATA_OBJECT:
					convertDataObjectToRvMsg(messagePartition, message, rvMsg);
					break;
				// Unknown conversion types return the input message itself rather than a TibrvMsg.
				default:
					return message;
			}
			// If field conversion throws, the error is rethrown unchecked. If setting the subject
			// throws, the trace is printed and the TibrvMsg is still returned, carrying the
			// subject already set by getRvMsg.
			rvMsg.setSendSubject(mrl.getTransportTopic());
		} catch (TransportException ex) {
			throw new IllegalStateException(ex);
		} catch (TibrvException ex) {
			ex.printStackTrace();
		}
		return rvMsg;	
	}
	
	/**
	 * Returns a new TibrvMsg object whose send subject is set to MRL.getTransportTopic().
	 * Each MRL attribute whose name matches a field of the context's message partition
	 * is added to the message.
	 * @param mrl	Message resource locator
	 * @return A new TibrvMsg object.
	 */
	public Object convertToRawMessageType(MRL mrl)
	{
		return this.getRvMsg(mrl);
	}
	
	/**
	 * Only MRL attributes whose name equals a field name of the context's partition are added,
	 * each as a string. For example, attributes {{"id","7"},{"x","1"}} with fields id and name add
	 * only id="7".
	 */
	private TibrvMsg getRvMsg(MRL mrl)
	{
		TibrvMsg rvMsg = new TibrvMsg();
		Object message = null;

		MessageSchema.MessagePartition partition = schema.getMessagePartition(mrl.getContext());			
		DataObjectSchema.FieldPartition[] fields = partition.getFieldPartitions();
		String[][] attributes = mrl.getAttributes();	
		try {
			if (attributes != null) {
				for (int i = 0; i < attributes.length; i++) {
					String attr = attributes[i][0];
					for (int j = 0; j < fields.length; j++) {
						if (attr.equals(fields[j].getName())) {
							rvMsg.add(attr, attributes[i][1]);
							// Stopping at the first match adds each attribute at most once.
							break;
						}
					}
				}
			}
			rvMsg.setSendSubject(mrl.getTransportTopic());
		} catch (TibrvException e) {
			e.printStackTrace();
		}
		return rvMsg;
	}
		
	/**
	 * The reply topic is taken from the TibrvMsg's reply subject so an answer can be routed back.
	 * A null message gives null.
	 */
	public XMapMessage getMapMessage(String context, MessageSchema schema, TibrvMsg rvMsg)
	{
		if (rvMsg == null) return null;
		XQueryMessage mapMessage = new XQueryMessage();
		mapMessage.setReplyTopic(rvMsg.getReplySubject());
		try {
			MessageSchema.MessagePartition messagePartition = schema.getMessagePartition(context);
			// With mapped fields, only schema fields are copied, renamed from message names to
			// data-object names. Otherwise the transport service copies every field.
			if (messagePartition.isMapFields()) {
				DataObjectSchema.FieldPartition fieldIds[] = messagePartition.getFieldPartitions();
				convertMessage(fieldIds, rvMsg, mapMessage);
			} else {
				RvTransportService.convertMessage(rvMsg, mapMessage);
			}
		} catch (TransportException ex) {
			ex.printStackTrace();
		}
		return mapMessage;
	}
	
	
	/**
	 * Returns the constructed datatype for the specified TibrvMsg object.
	 * @param context
	 * @param schema
	 * @param rvMsg
	 * @return
	 */
	public Object getDataObject(String context, MessageSchema schema, TibrvMsg rvMsg)
	{
		// There are three paths. An IDataObject class wraps the XMapMessage. A plain mapped class
		// is filled through setters. Without a data object class, the XMapMessage itself is
		// returned. On an instantiation error the result is null.
		if (rvMsg == null) return null;
		Object dataObject = null;
		try {
			MessageSchema.MessagePartition messagePartition = schema.getMessagePartition(context);
			if (messagePartition.isImplementsDataObject()) {
				dataObject = messagePartition.createDataObject();
				XMapMessage mapMessage = getMapMessage(context, schema, rvMsg);
				((IDataObject) dataObject).setXMapMessage(mapMessage);
			} else if (messagePartition.isMapFields() &&
					   messagePartition.getDataObjectClass() != null) {
				dataObject = convertMessageToDataObject(messagePartition, rvMsg);
			} else {
				dataObject = getMapMessage(context, schema, rvMsg);
			}
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (InstantiationException ex) {
			ex.printStackTrace();
		}
		return dataObject;
	}
	
	public TibrvMsg convertXMapMessageToRvMsg(XMapMessage fromMapMessage, TibrvMsg toRvMsg)
	{
		// A null input gives null, and a conversion failure also returns null after printing the
		// trace.
		if (fromMapMessage == null) return null;
		try {
			return RvTransportService.convertMessage(fromMapMessage, toRvMsg);
		} catch (TransportException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Constructs and returns a TibrvMsg object for the specified XMapMessage. All
	 * data objects in the XMapMessage are converted.
	 * @param mapMessage
	 * @return
	 */
	public TibrvMsg getRvMsg(XMapMessage mapMessage)
	{
		return convertXMapMessageToRvMsg(mapMessage, new TibrvMsg());
	}
	
	/**
	 * Constructs and returns a TibrvMsg object for the specified data object.
	 * @param context
	 * @param schema
	 * @param dataObject
	 */
	public TibrvMsg getRvMsg(String context, MessageSchema schema, Object dataObject)
	{
		// Any exception is printed and null is returned.
		if (dataObject == null) return null;
		TibrvMsg rvMsg = null;
		
		try {
			MessageSchema.MessagePartition messagePartition = schema.getMessagePartition(context);
			
			rvMsg = convertDataObjectToRvMsg(messagePartition, dataObject, new TibrvMsg());
		} catch (Exception ex) {
			ex.printStackTrace();
		}	
		return rvMsg;
	}
	
	/**
	 * Constructs and returns a TibrvMsg object for the specified XMapMessage.
	 * If the context's message partition maps fields, only the schema fields are converted.
	 * @param context
	 * @param schema
	 * @param mapMessage
	 */
	public TibrvMsg getRvMsg(String context, MessageSchema schema, XMapMessage mapMessage)
	{
		if (mapMessage == null) return null;
		try {
			// Without a context or schema, every field is copied unmapped.
			if (context == null || schema == null) {
				return RvTransportService.convertMessage(mapMessage, new TibrvMsg());
			}
			
			MessageSchema.MessagePartition messagePartition = schema.getMessagePartition(context);
			if (messagePartition.isMapFields()) {
				DataObjectSchema.FieldPartition fieldIds[] = messagePartition.getFieldPartitions();
				return convertMessage(fieldIds, mapMessage, new TibrvMsg());
			} else {
				return RvTransportService.convertMessage(mapMessage, new TibrvMsg());
			}
		} catch (TransportException ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * IDataObject classes convert through their XMapMessage. Other mapped classes are read by
	 * getter per field, and null properties are not added. Exceptions are rethrown unchecked.
	 */
	private TibrvMsg convertDataObjectToRvMsg(MessageSchema.MessagePartition messagePartition,
												 Object fromDataObject, TibrvMsg toRvMsg)
	{
		try {
			if (messagePartition.isImplementsDataObject()) {
				XMapMessage mapMessage = ((IDataObject)fromDataObject).getXMapMessage();
				if (messagePartition.isMapFields()) {
					DataObjectSchema.FieldPartition fieldIds[] = messagePartition.getFieldPartitions();
					this.convertMessage(fieldIds, mapMessage, toRvMsg);
				} else {
					convertXMapMessageToRvMsg(mapMessage, toRvMsg);
				}
			} else if (messagePartition.isMapFields() &&
					   messagePartition.getDataObjectClass() != null) {
				DataObjectSchema.FieldPartition[] partitions = messagePartition.getFieldPartitions();
				for (int i = 0; i < partitions.length; i++) {
					String name = partitions[i].getName();
					String doName = partitions[i].getDOName();
					Object obj = messagePartition.getMethodProperty(fromDataObject, doName);
					if (obj != null) {
						toRvMsg.add(name, obj);
					}
				}
			}
		}  catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
		
		return toRvMsg;
	}
	
	/**
	 * Only STRING fields are set on the data object. Numeric and boolean fields keep the object's
	 * defaults, and fields missing from the message are skipped.
	 */
	private Object convertMessageToDataObject(MessageSchema.MessagePartition messagePartition,
									TibrvMsg fromRvMsg)
	{
		Object dataObject = null;
		try {
			dataObject = messagePartition.createDataObject();
			DataObjectSchema.FieldPartition[] partitions = messagePartition.getFieldPartitions();
			for (int i = 0; i < partitions.length; i++) {
				String name = partitions[i].getName();
				TibrvMsgField field = fromRvMsg.getField(name);
				if (field != null) {
					switch (field.type) {
						case TibrvMsg.I8:
						case TibrvMsg.I16:
						case TibrvMsg.I32:
						case TibrvMsg.I64:
						case TibrvMsg.U8:
						case TibrvMsg.U16:
						case TibrvMsg.U32:
						case TibrvMsg.U64:
						case TibrvMsg.F32:
						case TibrvMsg.F64:
						case TibrvMsg.BOOL:
							// TODO: Convert numbers and boolean
							break;
							
						case TibrvMsg.STRING:
							Object value = field.data;
							messagePartition.setMethodProperty(dataObject, partitions[i].getDOName(), (String)value);
							break;
					}
				}
			}
		} catch (InvocationTargetException ex) {
			ex.printStackTrace();
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (InstantiationException ex) {
			ex.printStackTrace();
		} catch (TibrvException ex) {
			ex.printStackTrace();
		}
		
		return dataObject;
	}
	
	
	/**
	 * Copies the contents of fromRvMsg to toMapMessage.
	 * @param partitions
	 * @param fromRvMsg
	 * @param toMapMessage
	 * @return
	 */
	private XMapMessage convertMessage(DataObjectSchema.FieldPartition[] partitions, TibrvMsg fromRvMsg, XMapMessage toMapMessage)
		throws TransportException
	{
		try {
			for (int i = 0; i < partitions.length; i++) {
				String name = partitions[i].getName();
				TibrvMsgField field = fromRvMsg.getField(name);
				Datum datum;
				if (field != null) {
					// A nested MSG field recurses with the child partitions and is stored as a
					// Datum of type 2. The reverse convertMessage turns that type back into a
					// nested TibrvMsg.
					if (field.type == TibrvMsg.MSG) {
						XMapMessage mapMessage = new XMapMessage();
						this.convertMessage(partitions[i].getChildFieldPartitions(), (TibrvMsg)field.data, mapMessage);
						datum = new Datum(partitions[i].getDOName(), mapMessage, Datum.TYPE_MAP_MESSAGE);
					} else {
						datum = new Datum(partitions[i].getDOName(), field.data);
					}
					// Fields absent from the TibrvMsg are not added, so the map holds only schema
					// fields the message carries.
					toMapMessage.addValue(datum);
				}
			}
			return toMapMessage;
		} catch (TibrvException ex) {
			// The TibrvException is wrapped so callers handle only TransportException.
			throw new TransportException(ex);
		}
	}
	
	/**
	 * Copies the contents of fromMapMessage to toRvMsg.
	 * @param partitions
	 * @param fromMapMessage
	 * @param toRvMsg
	 * @return
	 */
	private TibrvMsg convertMessage(DataObjectSchema.FieldPartition[] partitions, XMapMessage fromMapMessage, TibrvMsg toRvMsg)
		throws TransportException
	{
		try {
			for (int i = 0; i < partitions.length; i++) {
				String name = partitions[i].getName();
				String doName = partitions[i].getDOName();
				Datum datum = fromMapMessage.getDatum(doName);
				// A missing datum is reported on stderr and skipped, without failing the
				// conversion.
				if (datum == null) {
					System.err.println("The value of schema field " + doName + " undefined in the message.");
				} else {
					TibrvMsgField field;
					// A type 2 datum holds a nested XMapMessage, which is converted recursively
					// with the child partitions into a MSG field.
					if (datum.getType() == Datum.TYPE_MAP_MESSAGE) {
						TibrvMsg rvMsg = new TibrvMsg();
						this.convertMessage(partitions[i].getChildFieldPartitions(), (XMapMessage)datum.getValue(), rvMsg);
						field = new TibrvMsgField(name, rvMsg, TibrvMsg.MSG);
					} else {
						field = new TibrvMsgField(name, datum.getValue());
					}
					toRvMsg.addField(field);
				}
			}
			return toRvMsg;
		} catch (TibrvException ex) {
			throw new TransportException(ex);
		}
	}
}
