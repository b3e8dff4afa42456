/*
 * Declares messaging operations: subscribe and unsubscribe, publish, request-reply through execute
 * with a reply listener or through receive with a timeout, and inbox topics created from an MRL.
 * Subscription, publishing and execution calls take an owner object, and the single-argument
 * unsubscribe, removeExecution and removePublisher take that same owner. MRLs come from createMRL,
 * built from a use case and a queue name with either a topic or attributes. It also reports a
 * message rate and starts or stops naflets.
 */
package com.quarivan.services;

import com.quarivan.message.MRL;
import com.quarivan.message.MalformedMRLException;
import com.quarivan.message.query.IReplyMessageListener;
import com.quarivan.net.transport.TransportException;

import javax.transaction.UserTransaction;

public interface IMessageManager
{
	public void subscribe(Object owner, String mrl, MRL expression);

	public void unsubscribe(Object owner);
	public void unsubscribe(Object owner, String mrl, MRL expression);
	
	/**
	 * The returned topic is what removeInboxTopic takes back, paired with the same MRL.
	 */
	public String createInboxTopic(MRL mrl) throws TransportException, MalformedMRLException;
	public void removeInboxTopic(MRL mrl, String topic) throws TransportException;

	public Object receive(Object owner, MRL mrl, Object message, long timeout, String to)
			throws TransportException, MalformedMRLException;
	public UserTransaction getUserTransaction(Object owner, MRL mrl); 

	public void execute(Object owner, MRL mrl, Object message,
			IReplyMessageListener listener, String to)
			throws TransportException, MalformedMRLException;

	public void removeExecution(Object owner);

	public void publish(Object owner, MRL mrl, Object message);
	public void removePublisher(Object owner);
	
	public MRL createMRL(String useCase, String queueName, String topic) throws MalformedMRLException;
	public MRL createMRL(String useCase, String queueName, MRL.Attribute[] attributes) throws MalformedMRLException;
	public MRL getMRL(Object triggerer, String useCase, String queueName);
	
	public float getMessageRate();
	
	/** Starts all available NAflets for this naflet manager.
	 */
	public void startNaflets();

	/** Stops all available NAflets for this naflet manager.
	 */
	public void stopNaflets();

	/** Starts the specified naflet.
	 */
	public void startNaflet(String name);

	/** Stops the specified naflet.
	 */
	public void stopNaflet(String name);
}
