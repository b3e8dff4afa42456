package com.quarivan.net.transport;

import com.quarivan.message.Datum;
import com.quarivan.message.XMapMessage;
import com.quarivan.util.MessageConverter;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.TextMessage;

/**
 * AbstractJMSTransportService is an abstract class that defines common methods shared
 * by JMS transport services. 
 *
 */
public abstract class AbstractJMSTransportService
{
	abstract public MapMessage createJMSMapMessage() throws JMSException;
	abstract public TextMessage createJMSTextMessage() throws JMSException;

	/**
	 * Creates a topic name that can be used for receiving reply messages. The
	 * name is made of the local host address (if known), the current time and
	 * a new object's string form. It is a convenience method. Applications may
	 * instead use publish() and subscribe() to receive reply messages.
	 * @throws TransportException
	 */
	public String createInboxTopic() throws TransportException
	{
		// The host address, the millisecond time and the default Object.toString() (class name
		// plus identity hash) together make the name unlikely to repeat. Two calls in the same
		// millisecond differ only by the hash.
		try {
			return InetAddress.getLocalHost().getHostAddress() + ":" + System.currentTimeMillis() + ":" + new Object();
		} catch (UnknownHostException ex) {
			// If the local host cannot be resolved, only the time and the object string remain, so
			// names are less distinct across machines.
			return System.currentTimeMillis() + ":" + new Object();
		}
	}	
    
    /**
     * Copies all entries of a MapMessage into an XMapMessage object. 
     * @param fromJMSMessage The from MapMessage object.
     * @param toMapMessage The XMapMessage object that receives the entries.
     * @return toMapMessage
     * @throws TransportException
     */
    public XMapMessage convertMessage(MapMessage fromJMSMessage, XMapMessage toMapMessage)
			throws TransportException
	{
		try {
			// Map names come back as an untyped Enumeration, and each one is cast to String.
			// Entries already in toMapMessage are kept, not cleared.
			Enumeration enm = fromJMSMessage.getMapNames();
            String name;
            
            while (enm.hasMoreElements()) {
                name = (String) enm.nextElement();
				// Values keep whatever type getObject returns, such as boxed primitives, String or
				// byte[]. A nested map becomes a nested XMapMessage.
				toMapMessage.addValue(name, MessageConverter.toXMapValue(fromJMSMessage.getObject(name)));
			}
			return toMapMessage;
		} catch (JMSException ex) {
			throw new TransportException(ex);
		}
	}
	
    /**
     * Returns a JMS message as it is; an XMapMessage is copied into a new MapMessage.
     */
    protected Message toJMSMessage(Object message) throws TransportException, JMSException
    {
        if (message instanceof Message) {
            return (Message) message;
        }
        return convertMessage((XMapMessage) message, createJMSMapMessage());
    }

    /**
     * Copies all entries of an XMapMessage into a MapMessage object. Entries
     * with a null name or value are skipped.
     * @param fromMapMessage The from XMapMessage.
     * @param toJMSMessage The to MapMessage. 
     * @return toJMSMessage
     * @throws TransportException
     */
    public Message convertMessage(XMapMessage fromMapMessage, MapMessage toJMSMessage) 
    		throws TransportException
	{
        Datum[] data = fromMapMessage.getAllData();
        Datum datum;

		try {

            for (int i = 0; i < data.length; i++) {
            	datum = data[i];
				// Entries of type 2 are converted recursively, with the value cast to XMapMessage.
				// Every other type is copied as a plain object.
				if (datum.getType() == Datum.TYPE_MAP_MESSAGE) {
					// Nested maps
					MapMessage jmsMsg = createJMSMapMessage();
					convertMessage((XMapMessage) datum.getValue(), jmsMsg);
					// A JMS provider takes a java.util.Map as a map value (ActiveMQ), not a MapMessage.
					Map map = new HashMap();
					for (Enumeration names = jmsMsg.getMapNames(); names.hasMoreElements();) {
						String name = (String) names.nextElement();
						map.put(name, jmsMsg.getObject(name));
					}
					toJMSMessage.setObject(datum.getName(), map);
                } else {
					// Entries with a null name or null value are dropped instead of being passed
					// to setObject.
					if (datum.getName() == null || datum.getValue() == null) {
						// ignore
					} else {
						toJMSMessage.setObject(datum.getName(), datum.getValue());
					}
				}
			}
            return toJMSMessage;
		} catch (JMSException ex) {
			throw new TransportException(ex);
		}
    }
}
