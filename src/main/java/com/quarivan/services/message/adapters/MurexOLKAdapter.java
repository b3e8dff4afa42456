package com.quarivan.services.message.adapters;

import com.daiwausa.murex.olk.OLKRecord;
import com.daiwausa.murex.olk.OLKSession;
import com.quarivan.message.Datum;
import com.quarivan.message.MRL;
import com.quarivan.message.MalformedMRLException;
import com.quarivan.message.XMapMessage;
import com.quarivan.message.XQueryMessage;
import com.quarivan.message.query.IReplyMessageListener;
import com.quarivan.net.transport.MurexOLKTransportService;
import com.quarivan.net.transport.TransportException;
import com.quarivan.services.message.AdapterQueryResult;
import com.quarivan.services.message.MessageSchema;

/**
 * MurexOLKAdapter sends requests to and receives replies from the Murex OLK
 * transport service.
 * <p>
 * The transport host and port are taken from the MRL, and the OLK client ID
 * from the MRL options (defaults to <code>OLKSession.OLK_UID_OLKWAIT</code>).
 * The following property is read from the configuration document.
 * <ul>
 * <li><b>murex.olk.transport.messagingType</b> - messaging type passed to the transport service</li>
 * </ul>
 * 
 *
 * @see MessageSchema
 *  
 */
public class MurexOLKAdapter extends AbstractMessageAdapter
{
	/**
	 * Initializes the MurexOLK transport service.
	 *
	 * @throws TransportException Thrown if the transport service fails to connect to the underlying
	 * transport provider, usually caused by failing to connect to the provider host or by incorrect
	 * credential.
	 */
	public void init(MRL mrl) throws TransportException
	{
		MessageSchema.MessagePartition partition = schema.getMessagePartition(mrl.getContext());
		String messagingType = partition.getProperty("murex.olk.transport.messagingType");
		String host = mrl.getHost();
		int port = mrl.getPortNumber();
		// This default is kept unless the MRL options parse as an integer.
		int clientID = OLKSession.OLK_UID_OLKWAIT;
		String options = mrl.getOptions();
		// Options are read as a whole integer: "12" gives client ID 12, while "abc" or "12,x"
		// leaves the default.
		if (options != null) {
			try {
				clientID = Integer.parseInt(options);
			} catch (Exception e) {
				// ignore
			}
		}
		// messagingType is null when the property is absent and is passed on as is.
		transportService = new MurexOLKTransportService(host, port, clientID, messagingType);
	}

	/**
	 * Sends the message through the transport service, which sends it as a trade confirmation.
	 */
	@Override
	public void execute(Object executionID, MRL mrl, Object message, IReplyMessageListener replyListener, String outboxTopic) throws TransportException, MalformedMRLException
	{
		Object rawMsg = convertToRawMessageType(mrl, message);
		if (message instanceof XMapMessage && rawMsg == null) {
			throw new TransportException("The OLKRecord for the MRL context could not be created.");
		}
		transportService.sendRequest(mrl.getTransportTopic(), mrl.getReplyTransportTopic(), rawMsg, getMessageListener(), outboxTopic);
	}

	@Override
	public Object receive(MRL mrl, Object message, long timeoutInMilliSec, String inboxTopic) throws TransportException
	{
		// Checked before the MRL's transport topic and conversion type are read.
		if (mrl == null) {
			throw new TransportException("Invalid MRL. MRL is null.");
		}
		Object rawMsg = convertToRawMessageType(mrl, message);
		if (message instanceof XMapMessage && rawMsg == null) {
			throw new TransportException("The OLKRecord for the MRL context could not be created.");
		}
		// The transport reply must be an OLKRecord or null; any other type throws
		// ClassCastException.
		OLKRecord reply = (OLKRecord)transportService.sendRequest(mrl.getTransportTopic(), rawMsg, timeoutInMilliSec, inboxTopic);
		Object replyMessage = null;
		// A null reply gives a null result. Conversion types 1, 2 and 4 also give null even when a
		// reply arrived.
		if (reply != null) {
			// These conversion types yield no reply message.
			switch (mrl.getConversionType()) {
			case MRL.CT_QUARIVAN_XMAP_MESSAGE:
			case MRL.CT_XML_NODE:
			case MRL.CT_DATA_OBJECT:
				break;
			default:
				replyMessage = reply;
				break;
			}
		}
		// Queries read every reply through an AdapterQueryResult.
		AdapterQueryResult result = new OLKAdapterQueryResult(mrl);
		result.setResult(replyMessage);
		return result;
	}
	
	/**
	 * The result of one receive. Replies are not sent back over OLK.
	 */
	private class OLKAdapterQueryResult extends AdapterQueryResult
	{
		public OLKAdapterQueryResult(MRL mrl)
		{
			super(mrl);
		}

		@Override
		public void reply(Object message, String inboxTopic) throws TransportException
		{
		}
	}

	/**
	 * Converts the received message according to the MRL conversion type.
	 * For the XMapMessage conversion type the message is converted from an
	 * <code>OLKRecord</code> to an <code>XMapMessage</code>; for all other
	 * conversion types the message is returned as is.
	 * 
	 * @param mrl The MRL that provides the context and the conversion type.
	 * @param message The received message.
	 * @param toDataObject Not used.
	 */
	@Override
	public Object convertMessage(MRL mrl, Object message, Object toDataObject, boolean useReplyContext)
	{
		String context = mrl.getContext();
		context = mrl.getContext();
		short conversionType = mrl.getConversionType();

		// Only type 1 converts, and it needs an OLKRecord or null; every other type, unknown ones
		// included, returns the message unchanged.
		switch (conversionType) {
		case MRL.CT_NO_CONVERSION:
			return message;
		case MRL.CT_QUARIVAN_XMAP_MESSAGE:
			return getMapMessage(context, schema, (OLKRecord)message);
		case MRL.CT_XML_NODE:
			return message;
		case MRL.CT_JMS_MESSAGE:
			return message;
		case MRL.CT_DATA_OBJECT:
			return message;
		default:
			return message;
		}	
	}

	/**
	 * An XMapMessage becomes the OLKRecord of the MRL context, tagged with the transport topic.
	 * Other messages are returned as they are.
	 */
	@Override
	public Object convertToRawMessageType(MRL mrl, Object message)
	{
		if (message instanceof XMapMessage) {
			OLKRecord record = convertXMapMessageToRecord((XMapMessage) message, getOLKRecord(mrl));
			if (record != null) {
				record.setTag(mrl.getTransportTopic());
			}
			return record;
		}
		return message;
	}
	
	/**
	 * Unlike the two-argument form, this builds a new record from the MRL context's partition.
	 */
	public Object convertToRawMessageType(MRL mrl)
	{
		return getOLKRecord(mrl);
	}
	
	/**
	 * Creates and returns the OLKRecord data object specified by the
	 * <code>MessagePartition</code> of the MRL context. Returns null if the
	 * record cannot be created.
	 * 
	 * @param mrl MRL whose context determines the underlying MessagePartition.
	 */
	private OLKRecord getOLKRecord(MRL mrl)
	{
		OLKRecord record = null;
		Object message = null;

		MessageSchema.MessagePartition partition = schema.getMessagePartition(mrl.getContext());
		partition.getFieldPartitions();
		mrl.getAttributes();
		try
		{
			// Any failure, including a data object that is not an OLKRecord, prints the stack
			// trace and leaves the result null.
			record = (OLKRecord) partition.createDataObject();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return record;
	}

	/**
	 * Converts the specified <code>OLKRecord</code> into an
	 * <code>XMapMessage</code>. Record fields are not copied; an empty
	 * <code>XQueryMessage</code> is returned for a non-null record.
	 * 
	 * @param context MRL context from which the underlying MessagePartition is
	 *            created.
	 * @param schema Message schema that contains the MessagePartition specified
	 *            in the context.
	 * @param record The record to convert. If null, null is returned.
	 */
	public XMapMessage getMapMessage(String context, MessageSchema schema, OLKRecord record)
	{
		if (record == null) {
			return null;
		}
		XQueryMessage mapMessage = new XQueryMessage();

		return mapMessage;
	}

	/**
	 * Sets each value of the message in the record under its name, as a string. A null record
	 * gives null.
	 */
	public OLKRecord convertXMapMessageToRecord(XMapMessage fromMapMessage, OLKRecord record) {
		if (record == null) {
			return null;
		}
		Datum[] data = fromMapMessage.getAllData();
		for (int i = 0; i < data.length; i++) {
			record.setValue(data[i].getName(), String.valueOf(data[i].getValue()));
		}
		return record;
	}

}
