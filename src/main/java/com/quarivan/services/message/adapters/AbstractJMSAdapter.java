package com.quarivan.services.message.adapters;

import com.quarivan.message.Datum;
import com.quarivan.message.IDataObject;
import com.quarivan.message.MRL;
import com.quarivan.message.MalformedMRLException;
import com.quarivan.message.XMapMessage;
import com.quarivan.message.XQueryMessage;
import com.quarivan.message.query.IReplyMessageListener;
import com.quarivan.net.transport.AbstractJMSTransportService;
import com.quarivan.net.transport.JMSQueueTransportService;
import com.quarivan.net.transport.TransportException;
import com.quarivan.services.message.AdapterQueryResult;
import com.quarivan.services.message.DataObjectSchema;
import com.quarivan.services.message.MessageConverter;
import com.quarivan.services.message.MessageSchema;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * AbstractJMSAdapter creates the JNDI initial context and
 * exchanges messages through a JMS transport service.
 * 
 * 
 */
public abstract class AbstractJMSAdapter extends AbstractMessageAdapter {

	/**
	 * Initial MRL passed to the init() method. This MRL is later used to
	 * create the initial context.
	 */
	private MRL initialMRL;

	


	/**
	 * JNDI initial context.
	 */
	protected InitialContext initialContext;




	/**
	 * Obtains the initial context for the JMS provider.
	 * @param mrl Initial MRL whose context identifies the message partition
	 * that defines the java.naming.factory.initial and java.naming.provider.url
	 * properties.
	 * @throws TransportException Thrown if an exception occurs while creating
	 * the initial context.
	 */
	@Override
	public void init(MRL mrl) throws TransportException
	{
		// Stored first because createInitialContext() reads it.
		this.initialMRL = mrl;
		try {
			// Any failure, including NamingException and a missing partition, is wrapped as
			// TransportException.
			if (initialContext != null) {
				initialContext.close();
			}
			initialContext = createInitialContext();
		} catch (Exception ex) {
			throw new TransportException(ex);
		}
	}
	
	/**
	 * setSchema() and init() must come first: the schema is read here, and initialMRL's context
	 * selects the partition that holds the JNDI properties.
	 */
	public InitialContext createInitialContext() throws NamingException
	{
      Hashtable env = new Hashtable();
      
      MessageSchema.MessagePartition messagePartition = schema.getMessagePartition(initialMRL.getContext());
      String javaNamingFactoryInitial = messagePartition.getProperty("java.naming.factory.initial");
      // The factory class has no fallback, unlike the provider URL below.
      if (javaNamingFactoryInitial == null) {
    	  throw new NamingException("java.naming.factory.initial undefined. Please set this property in the XML configuration file.");
      }
      env.put("java.naming.factory.initial", javaNamingFactoryInitial);
      
      // Falls back to the MRL root locator if no provider URL is configured
      String javaNamingProviderURL = messagePartition.getProperty("java.naming.provider.url");
      if (javaNamingProviderURL == null) {
    	  env.put("java.naming.provider.url", initialMRL.getRootLocator());
      } else {
    	  env.put("java.naming.provider.url", javaNamingProviderURL);
      }
      
      return new InitialContext(env);
	}

	/**
	 * Executes the message using the JMS transport service.
	 */
	@Override
	public void execute(Object executionID, MRL mrl, Object message,
			IReplyMessageListener replyListener, String outboxTopic)
			throws TransportException, MalformedMRLException {

		
		
		// Null when the message is null, which takes the no-payload path below.
		Object rawMsg = convertToRawMessageType(mrl, message);

		// Replies to this request go to the reply listener, registered under the MRL's reply topic.
		if (replyListener != null) {
			this.setReplyMessageListener(replyListener);
			getMessageListener().addMRL(mrl, null);
		}

		if (rawMsg == null) {
			// With no payload, a "browse" operation sends a browse request that carries the reply
			// topic and listener. Any other operation sends a null message with a 100000 ms
			// timeout.
			if (mrl.getOperation() != null && mrl.getOperation().equals("browse")) {
				transportService.sendRequest(mrl.getTransportTopic(), mrl.getReplyTransportTopic(), "browse", getMessageListener(), null);
			} else {
				transportService.sendRequest(mrl.getTransportTopic(), null, 100000L, null);
			}
			
		} else {
			transportService.sendRequest(mrl.getTransportTopic(), mrl.getReplyTransportTopic(), rawMsg, getMessageListener(), outboxTopic);			
		}

	}

	@Override
	public Object receive(MRL mrl, Object message, long timeoutInMilliSec, String inboxTopic) throws TransportException {

		// Each receive() builds a new result. execute() runs synchronously, so the result is
		// complete when it returns.
		JMSAdapterQueryResult result = new JMSAdapterQueryResult(mrl);
		result.execute(message, timeoutInMilliSec, inboxTopic);
		return result;
		
	}
	
	/**
	 * Closes the JNDI initial context, if one was created.
	 * 
	 * @throws TransportException
	 *             Thrown if the initial context cannot be closed.
	 */
	public void close() throws TransportException {
		if (initialContext != null) {
			try {
				initialContext.close();
			} catch (NamingException ex) {
				throw new TransportException(ex);
			} finally {
				initialContext = null;
			}
		}
	}




	/**
	 * Holds the single reply to one request. setMore(false) marks it as having no further pages.
	 */
	protected class JMSAdapterQueryResult extends AdapterQueryResult {

		/**
		 * Taken from the reply's JMSReplyTo header. reply() needs it.
		 */
		private Queue replyToQueue;
		
		public JMSAdapterQueryResult(MRL mrl) {
			super(mrl);
			
		}
		
		@Override
		public void nextResult() throws TransportException {
		// The complete result is set by execute().
		}
		

		/**
		 * Sends the specified message using the transport service and waits for a reply.
		 *
		 * @param message
		 *            Object to send using the transport service
		 * @param timeout
		 *            Timeout in milliseconds
		 * @param replyTopic
		 *            Inbox topic
		 * @throws TransportException
		 *             Thrown if the MRL is null, an exception occurs while executing
		 *             the request message, or the reply has an unsupported type.
		 */
		public void execute(Object message, long timeout, String replyTopic) throws TransportException {
			
			if (mrl == null) {
				throw new TransportException(
						"Invalid MRL. MRL is null.");
			}
			
			// The request is converted with the same rules as AbstractJMSAdapter.execute().
			Object rawMsg = convertToRawMessageType(mrl, message);
	
			Message reply = (Message) transportService.sendRequest(mrl.getTransportTopic(), rawMsg, timeout, replyTopic);
			
			Object replyMessage = null;
			if (reply != null) {
		
				// Only MapMessage replies, and TextMessage ones for XML, are accepted. Any other
				// reply type throws, and a null reply leaves the result null.
				if (reply instanceof TextMessage && mrl.getConversionType() == MRL.CT_XML_NODE) {
					replyMessage = convertMessage(mrl, reply, null, false);
				}
				else if (reply instanceof MapMessage) {
					try {
						
						// If reading the headers fails, the exception is ignored, and replyToQueue
						// and messageID keep their previous values.
						replyToQueue = (Queue)((MapMessage) reply).getJMSReplyTo();
						
						messageID = ((MapMessage)reply).getJMSMessageID();
						
					} catch (JMSException ignore) {}
					
					// Conversion type 2 gives an XML node, 1 gives an XQueryMessage, 4 a data
					// object, and other values keep the raw JMS message.
					switch (mrl.getConversionType()) {					
				
						case MRL.CT_XML_NODE:
							replyMessage = AdapterMessageConverter
								.convertJMS2XMLMessage(
									null,
									(MapMessage) reply);
						break;
						
						case MRL.CT_DATA_OBJECT:
							replyMessage = getDataObject(mrl.getContext(), schema, (MapMessage) reply);
						break;
						
						case MRL.CT_QUARIVAN_XMAP_MESSAGE: // XQueryMessage
							replyMessage = AdapterMessageConverter
								.convertJMS2XMapMessage(
									null,
									(MapMessage) reply,
									new XQueryMessage());
							
							String replyToReplyTopic =  null;
							try
							{
								// The correlation ID becomes the reply topic. Without one, the
								// MRL's reply transport topic is used.
								replyToReplyTopic = ((MapMessage) reply).getJMSCorrelationID();
							}
							catch (JMSException ignore) { }
							
							if ( replyToReplyTopic != null )
							{
								((XQueryMessage)replyMessage).setReplyTopic( replyToReplyTopic );
							}
							else
							{
								((XQueryMessage)replyMessage).setReplyTopic( mrl.getReplyTransportTopic() );
							}
							
						break;
						
						default:
							// Raw JMS message
							replyMessage = reply;
						break;
						

					}
				}
				else {
					throw new TransportException(
							"The message received has the unsupported type: " + reply.getClass().getName());
				}
	
			}
	
			// The result is set before the rule so that the rule receives the converted reply.
			result = replyMessage;
			
			schema.getMessagePartition(mrl.getContext());
			MessageSchema.RuleClassPartition ruleClassSchema = schema.getRuleClassPartition(mrl.getContext());
			// Without a rule class partition, the converted reply is returned unchanged. Otherwise
			// the rule's output replaces it.
			if (ruleClassSchema != null) {
				setResult(ruleClassSchema.applyRule(mrl.getContext(), result));
			}		
			
			// One request gives one complete result.
			setMore(false);
		}
		
		
		public void close() throws TransportException {
			
			// This closes the enclosing adapter and its initial context.
			AbstractJMSAdapter.this.close();
			
		}
	
		@Override
		public void reply(Object reply, String inboxTopic) throws TransportException {
			switch (mrl.getConversionType()) {
			// Replies are sent only for the XQueryMessage conversion type, and only when the
			// request carried a reply queue. The transport must be a JMSQueueTransportService.
			case MRL.CT_QUARIVAN_XMAP_MESSAGE: // XQueryMessage
				if ( replyToQueue != null ) {
					((JMSQueueTransportService)transportService).reply(replyToQueue, (XMapMessage) reply, inboxTopic);
				}
				break;

			}
			
		}

	}



	/**
	 * Converts message to a message containing a payload of JMS transport data
	 * type or a specific data type defined by the adapter.
	 * <b>
	 * @param mrl Message resource locator
	 * @param message Message object. For browse, it is an Enumeration object. For get and put, it is
	 * a MapMessage object.
	 * @param toDataObject Object to be returned. This is used by adapters
	 *            that use database schema or XML data objects which are not hard-coded for
	 *            field access.
	 * @param useReplyContext True to use reply context for conversion, false to use default context
	 */
	@Override
	public Object convertMessage(MRL mrl, Object message, Object toDataObject,
			boolean useReplyContext) {

		String context = mrl.getContext();
		if (useReplyContext) {
			context = mrl.getContext();
		} else {
			context = mrl.getContext();
		}
		
		int conversionType = mrl.getConversionType();
		Object returnObj = null;
		// An Enumeration is a browse result, and each element must be a MapMessage.
		if (message instanceof Enumeration) {
			Enumeration en = (Enumeration) message;
			switch (conversionType) {
			case MRL.CT_NO_CONVERSION: // native JMS
				returnObj = message;
				break;
	
			case MRL.CT_QUARIVAN_XMAP_MESSAGE:
				XMapMessage xmapMessage = new XMapMessage();
				while (en.hasMoreElements()) {
					// Every browsed message is added under the same "browse" key.
					xmapMessage.addValue("browse", getMapMessage(context, schema, (MapMessage) en.nextElement()));
				}
				returnObj = xmapMessage;
				break;
	
			case MRL.CT_XML_NODE:
				Document document = AdapterMessageConverter.getDocumentBuilder()
						.newDocument();
				// Each browsed message becomes a <browse> child of one <root> element. A
				// conversion failure leaves the return value null.
				Node rootNode = document.createElement("root");
				document.appendChild(rootNode);
				try {
					while (en.hasMoreElements()) {
						Node childNode = document.createElement("browse");
						rootNode.appendChild(childNode);
						AdapterMessageConverter.convertJMS2XMLMessage(null,
								(MapMessage) en.nextElement(), childNode);
					}
					returnObj = rootNode;
				} catch (TransportException ex) {
					ex.printStackTrace();
				}
				break;
	
			case MRL.CT_JMS_MESSAGE: // adapter defined
				returnObj = message;
				break;
	
			case MRL.CT_DATA_OBJECT:
				ArrayList list = new ArrayList();
				while (en.hasMoreElements()) {
					Object dataObject = getDataObject(context,
							schema, (MapMessage) en.nextElement());
					list.add(dataObject);
				}
				// The array is an Object[], not an array of the data object class.
				returnObj = list.toArray();
				break;

			default:
				returnObj = message;
				break;
			}
		} else {
			
			switch (conversionType) {
			case MRL.CT_NO_CONVERSION: // native JMS
				returnObj = message;
				break;
	
			case MRL.CT_QUARIVAN_XMAP_MESSAGE:
				returnObj = (XMapMessage) getMapMessage(context, schema,
						(MapMessage) message);
				break;
	
			case MRL.CT_XML_NODE:
				// XML travels as the text of a TextMessage.
				returnObj = message;
				if (message instanceof TextMessage) {
					try {
						returnObj = MessageConverter.convertMessage((TextMessage) message);
					} catch (Exception ex) {
						throw new IllegalStateException(ex);
					}
				}
				break;
	
			case MRL.CT_JMS_MESSAGE: // adapter defined
				returnObj = message;
				break;
	
			case MRL.CT_DATA_OBJECT:
				returnObj = getDataObject(context, schema, (MapMessage) message);
				break;

			default:
				returnObj = message;
				break;
			}
		}
		return returnObj;
	}



	@Override
	public Object convertToRawMessageType(MRL mrl, Object message) {

		// Null makes execute() send a request without a payload.
		if (message == null) {
			return null;
		}

		javax.jms.MapMessage jmsMessage = null;		
		try {
			// The transport must be an AbstractJMSTransportService.
			jmsMessage = ((AbstractJMSTransportService) transportService).createJMSMapMessage();
		} catch (JMSException ex) {
			throw new IllegalStateException(ex);
		}
		
		
		int conversionType = mrl.getConversionType();
		String context = null;
		

		context = mrl.getContext();
		// With neither context nor schema, the empty map message is returned for every conversion
		// type.
		if (context == null && schema == null) {
			return jmsMessage;
		}
		
		switch (conversionType) {
		case MRL.CT_NO_CONVERSION: // native JMS
			return message;

		case MRL.CT_QUARIVAN_XMAP_MESSAGE:
			MessageSchema.MessagePartition messagePartition = schema.getMessagePartition(context);
			XMapMessage mapMessage = (XMapMessage) message;
			// With mapped fields, data object names are renamed to JMS field names. Otherwise the
			// transport's own conversion copies the fields.
			if (messagePartition.isMapFields()) {
				try {
					convertMessage(messagePartition.getFieldPartitions(),
							(XMapMessage) mapMessage, jmsMessage);
				} catch (TransportException ex) {
					throw new IllegalStateException(ex);
				}
			} else {
				try {
					((AbstractJMSTransportService) transportService).convertMessage(
							(XMapMessage) mapMessage, jmsMessage);
				} catch (TransportException ex) {
					throw new IllegalStateException(ex);
				}
			}
			return jmsMessage;

		case MRL.CT_XML_NODE:
			TextMessage textMessage;
			try {
				Node xmlNode = (Node) message;
				textMessage =  ((AbstractJMSTransportService) transportService).createJMSTextMessage();
				// On any failure, the original node is returned instead of a TextMessage.
				MessageConverter.convertMessage(xmlNode, textMessage, null);
				return textMessage;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			return message;

		case MRL.CT_JMS_MESSAGE: // adapter defined
			// Does nothing. The message is already set to adapter determined
			// type.
			break;

		case MRL.CT_DATA_OBJECT:
			return convertDataObjectToMessage(schema.getMessagePartition(context), message, jmsMessage);

		}
		return message;
	}

	public Object convertToRawMessageType(MRL mrl) {
		return getMessage(mrl);
	}
	
	private Message getMessage(MRL mrl) {

		return null;
	}

	public XMapMessage getMapMessage(String context, MessageSchema schema, MapMessage jmsMessage) {

		if (jmsMessage == null) {
			return null;
		}

		// An XQueryMessage is built so that the JMS reply-to destination travels with the
		// converted message.
		XQueryMessage mapMessage = new XQueryMessage();
		try {
			// A failure to read JMSReplyTo is printed, and field conversion still runs. The request's
			// correlation ID carries the reply topic name.
			mapMessage.setReplyTo(jmsMessage.getJMSReplyTo());
			mapMessage.setReplyTopic(jmsMessage.getJMSCorrelationID());
		} catch (javax.jms.JMSException ex) {
			ex.printStackTrace();
		}
		MessageSchema.MessagePartition messagePartition = schema
				.getMessagePartition(context);
		try {
			if (messagePartition.isMapFields()) {
				convertMessage(messagePartition.getFieldPartitions(),
						(MapMessage) jmsMessage, mapMessage);
				
			} else {
				((AbstractJMSTransportService) transportService).convertMessage((MapMessage) jmsMessage, mapMessage);
			}
		} catch (TransportException ex) {
			ex.printStackTrace();
		}
		
		return mapMessage;
	}
	
	public Message convertXMapMessageToJMSMessage(XMapMessage fromMapMessage, Message toMessage) {
		return null;
	}

	/**
	 * There are three paths. An IDataObject class gets the converted XMapMessage. A mapped data
	 * object class gets its fields set by name. Otherwise the XMapMessage itself is returned.
	 * Instantiation errors return null.
	 */
	public Object getDataObject(String context, MessageSchema schema,
			MapMessage jmsMessage) {

		if (jmsMessage == null) {
			return null;
		}
		
		Object dataObject = null;
		try {
			MessageSchema.MessagePartition messagePartition = schema
					.getMessagePartition(context);
			if (messagePartition.isImplementsDataObject()) {
				dataObject = messagePartition.createDataObject();
				XMapMessage mapMessage = (XMapMessage) getMapMessage(context, schema,
						jmsMessage);
				((IDataObject)dataObject).setXMapMessage(mapMessage);
			} else if (messagePartition.isMapFields() && messagePartition.getDataObjectClass() != null) {
				dataObject = convertMessageToDataObject(messagePartition,
						(MapMessage) jmsMessage);
			} else {
				dataObject = getMapMessage(context, schema,
						(MapMessage) jmsMessage);
			}
		} catch (java.lang.IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (java.lang.InstantiationException ex) {
			ex.printStackTrace();
		}
		return dataObject;
	}

	private Object convertMessageToDataObject(
			MessageSchema.MessagePartition messagePartition,
			MapMessage fromJMSMessage) {

		Object dataObject = null;
		try {
			dataObject = messagePartition.createDataObject();
			DataObjectSchema.FieldPartition fieldPartitions[] = messagePartition
					.getFieldPartitions();
			// Fields missing from the JMS message are skipped. Present values are set as strings.
			// For example, an Integer 5 is set as "5" through the field's data object name.
			for (int i = 0; i < fieldPartitions.length; i++) {
				String name = fieldPartitions[i].getName();
				Object field = fromJMSMessage
						.getObject(name);
				if (field != null) {
					messagePartition.setMethodProperty(dataObject, (String) fieldPartitions[i]
							.getDOName(), field.toString());
				}
			}
		} catch (java.lang.reflect.InvocationTargetException ex) {
			ex.printStackTrace();
		} catch (java.lang.IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (java.lang.InstantiationException ex) {
			ex.printStackTrace();
		} catch (JMSException ex) {
			ex.printStackTrace();
		}
		return dataObject;
	}

	/**
	 * Converts a data object into the JMS MapMessage. An IDataObject gives its XMapMessage;
	 * otherwise each mapped field's data object property (getDOName) is set as the JMS field
	 * getName(). Errors are thrown as IllegalStateException.
	 */
	private MapMessage convertDataObjectToMessage(MessageSchema.MessagePartition messagePartition,
			Object dataObject, MapMessage toJMSMessage) {

		try {
			if (messagePartition.isImplementsDataObject()) {
				((AbstractJMSTransportService) transportService).convertMessage(
						((IDataObject) dataObject).getXMapMessage(), toJMSMessage);
				return toJMSMessage;
			}
			DataObjectSchema.FieldPartition fieldPartitions[] = messagePartition.getFieldPartitions();
			for (int i = 0; i < fieldPartitions.length; i++) {
				Object field = messagePartition.getMethodProperty(dataObject, fieldPartitions[i].getDOName());
				if (field != null) {
					toJMSMessage.setObject(fieldPartitions[i].getName(), field);
				}
			}
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
		return toJMSMessage;
	}

	/**
	 * Converts JMS MapMessage fields into XMapMessage fields.
	 * 
	 * @param fieldSchemas
	 *            Map field schemas that describe the mapping between the JMS
	 *            message fields and the XMapMessage fields
	 * @param fromJMSMessage
	 *            JMS MapMessage object
	 * @param toMapMessage
	 *            XMapMessage object
	 * @throws TransportException
	 *             if a JMS error occurs
	 */
	protected XMapMessage convertMessage(DataObjectSchema.FieldPartition[] fieldSchemas,
			MapMessage fromJMSMessage, XMapMessage toMapMessage)
			throws TransportException {

		try {
			// getName() is the JMS field name and getDOName() is the XMapMessage field name. For
			// example, a schema with names "A" and "B" copies JMS field "A" into datum "B". Absent
			// fields are not added.
			for (int i = 0; i < fieldSchemas.length; i++) {
				String name = fieldSchemas[i].getName();
				Object field = fromJMSMessage.getObject(name);
				if (field != null) {
					Datum datum = new Datum(fieldSchemas[i].getDOName(), field);
					toMapMessage.addValue(datum);
				}
			}
			return toMapMessage;
		} catch (JMSException ex) {
			throw new TransportException(ex);
		}
	}

	/**
	 * Converts XMapMessage fields into JMS MapMessage fields.
	 * 
	 * @param fieldSchemas
	 *            Map field schemas that describe the mapping between the JMS
	 *            message fields and the XMapMessage fields
	 * @param fromMapMessage
	 *            XMapMessage object
	 * @param toJMSMessage
	 *            JMS MapMessage object
	 * @throws TransportException
	 *             if a JMS error occurs
	 */
	protected MapMessage convertMessage(DataObjectSchema.FieldPartition[] fieldSchemas,
			XMapMessage fromMapMessage, MapMessage toJMSMessage)
			throws TransportException {

		String name = null;
		String mapMsgName = null;
		try {
			for (int i = 0; i < fieldSchemas.length; i++) {
				name = fieldSchemas[i].getName();
				mapMsgName = fieldSchemas[i].getDOName();
				Datum datum =  fromMapMessage.getDatum(mapMsgName);

				// A missing datum leaves the JMS field unset. Any exception is wrapped, including
				// failures from setObject on unsupported value types.
				if (datum != null) {
					toJMSMessage.setObject(name, datum.getValue());
				}
			}
			return toJMSMessage;
		} catch (Exception ex) {
			throw new TransportException(ex);
		}
	}




}
