/*
 * Sends and receives JMS messages over point-to-point queues. connect gets a connection factory
 * through the adapter's InitialContext and opens one connection with two sessions: queueSession
 * for sends, listener receivers, temporary queues and browsers, and receiveSession for synchronous
 * receivers and temporary-queue requestors. Maps keyed by queue name hold subscriptions, senders,
 * inbox temporary queues or their requestors, and outbox reply queues or their senders; the
 * publish, request, subscribe and receive methods all share them. When the connection reports an
 * exception, a timer calls connect again every TIMER_INTERVAL ms until it succeeds. The
 * constructor's daemon thread only waits until terminate.
 */
package com.quarivan.net.transport;

import com.quarivan.message.XMapMessage;
import com.quarivan.services.message.adapters.JMSQueueAdapter;
import com.quarivan.util.ITimerListener;
import com.quarivan.util.StringManipulator;
import com.quarivan.util.Timer;
import com.quarivan.util.TimerEvent;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;

import javax.jms.DeliveryMode;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueRequestor;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.UserTransaction;

import org.w3c.dom.Node;

public class JMSQueueTransportService extends AbstractJMSTransportService implements ITransportService, Runnable
{
	/**
	 * When true, subscribe, unsubscribe and the reconnect path print their progress to standard
	 * output.
	 */
	private boolean debug = false;

	/**
	 * Delay in milliseconds before each reconnect attempt: 10000 is 10 seconds.
	 */
	private static final int TIMER_INTERVAL = 10000;

	protected QueueConnectionFactory queueConnectionFactory;

	protected QueueConnection queueConnection;

	protected QueueSession queueSession;

	/**
	 * Session of the synchronous receivers and requestors: a session whose receivers have
	 * listeners can't also receive synchronously.
	 */
	protected QueueSession receiveSession;

	/**
	 * Queue name to QueueSubscription. subscribe, request, execute and the receiving sendRequest
	 * variants all read and fill it; only entries with a listener survive a reconnect.
	 */
	private HashMap subscriptionMap = new HashMap(5, 0.75f);

	/**
	 * Queue name to the QueueSender cached by publish(String, Message); connect empties it because
	 * senders belong to the old session.
	 */
	private HashMap senderMap = new HashMap(4, 0.8f);

	/**
	 * Temporary queue name to the TemporaryQueue made by createInboxTopic. The sendRequest that
	 * takes an inboxTopic replaces the entry with a TempQueueRequestor the first time that inbox
	 * is used, so removeInboxTopic handles both kinds.
	 */
	private HashMap inboxTopicMap = new HashMap(10, 0.8f);

	/**
	 * Queue name to a Queue taken from a reply's JMSReplyTo or passed to reply. The outbox branch
	 * of sendRequest replaces the entry with a QueueSender the first time it sends there.
	 */
	private HashMap outboxTopicMap = new HashMap(30, 0.8f);

	/**
	 * Starts true so the first connect proceeds; connect returns at once while it is false, and
	 * the connection's exception listener sets it again.
	 */
	private boolean connectionLost = true;

	private Timer timer = new Timer();

	/**
	 * Keeps run waiting; terminate clears it.
	 */
	private boolean enabled = true;

	private Thread thread = null;

	protected JMSQueueAdapter adapter;

	private String factoryClassName;

	private int sessionAcknowledgeMode;

	protected InitialContext initialContext;

	private String transactionName = null;

	/**
	 * deliveryMode, priority and timeToLive are passed to every send that states them explicitly;
	 * the constructor with parameters replaces these defaults.
	 */
	private int deliveryMode = DeliveryMode.NON_PERSISTENT;

	private int priority = 5;

	/**
	 * Passed to every QueueSubscription receiver, so it filters both listener deliveries and
	 * synchronous receives; null selects every message.
	 */
	private String messageSelector = null;

	private long timeToLive = 100000000000000L;

	/**
	 * Leaves the adapter null and neither connects nor starts the thread, so isValid returns false
	 * for this instance.
	 */
	public JMSQueueTransportService()
	{
	}

	public JMSQueueTransportService(JMSQueueAdapter adapter,
			String factoryClassName, int sessionAcknowledgeMode,
			String transactionName, int deliveryMode, int priority,
			String messageSelector, long timeToLive) throws TransportException
	{
		this.adapter = adapter;
		this.factoryClassName = factoryClassName;
		this.sessionAcknowledgeMode = sessionAcknowledgeMode;
		this.transactionName = transactionName;
		this.deliveryMode = deliveryMode;
		this.priority = priority;
		this.messageSelector = messageSelector;
		this.timeToLive = timeToLive;
		// connect runs before the thread is made, so a connection failure leaves the constructor
		// with no thread started.
		connect();
		thread = new Thread(this);
		// As a daemon, the waiting thread does not keep the JVM alive.
		thread.setDaemon(true);
		thread.setName(StringManipulator.getShortClassName(this.getClass().getName()));
		thread.start();
	}

	protected void connect() throws TransportException
	{
		// Once a connection is up, further calls return here, including late timer ticks.
		if (!connectionLost) {
			return;
		}

		// Senders and temporary queues belong to the previous session, so these caches are emptied
		// before a new session is made; subscriptions are replaced once it exists.
		senderMap.clear();
		outboxTopicMap.clear();
		inboxTopicMap.clear();

		try {
			// The previous connection is closed before it is replaced.
			if (queueConnection != null) {
				try {
					queueConnection.close();
				} catch (JMSException ex) {
					// It is no longer usable.
				}
			}
			// The context is kept because lookupQueue and getUserTransaction look up names in it
			// later.
			initialContext = adapter.createInitialContext();
			queueConnectionFactory = (QueueConnectionFactory) initialContext
					.lookup(factoryClassName);
			queueConnection = queueConnectionFactory.createQueueConnection();
			queueSession = queueConnection.createQueueSession(false,
					sessionAcknowledgeMode);
			receiveSession = queueConnection.createQueueSession(false,
					sessionAcknowledgeMode);
			// Receivers belong to the previous session: listener subscriptions are recreated on the
			// new one with their counts, and the others are dropped.
			QueueSubscription previous[] = (QueueSubscription[]) subscriptionMap.values()
					.toArray(new QueueSubscription[0]);
			// Looping over an array copy lets put and remove change subscriptionMap inside the
			// loop without a ConcurrentModificationException.
			for (int i = 0; i < previous.length; i++) {
				if (previous[i].messageListener != null) {
					QueueSubscription subscription = new QueueSubscription(previous[i].topic,
							previous[i].replyTopic, previous[i].messageListener);
					subscription.subscriptionCount = previous[i].subscriptionCount;
					subscriptionMap.put(previous[i].topic, subscription);
				} else {
					subscriptionMap.remove(previous[i].topic);
				}
			}
			// The exception listener is registered only once the connection has started; from then
			// on, a failure reported by the connection begins the timer retry.
			queueConnection.start();
			queueConnection
					.setExceptionListener(new ExceptionListener() {
						public void onException(JMSException ex)
						{
							queueConnection_onException(ex);
						}
					});
			// Set only after every step has succeeded, so a failure part way through leaves it
			// true and the next timer tick tries again.
			connectionLost = false;
		} catch (NamingException ex) {
			throw new TransportException(ex, ex.getExplanation());
		} catch (JMSException ex) {
			throw new TransportException(ex, ex.getErrorCode());
		}

	}

	/**
	 * wait releases this monitor, which lets the synchronized terminate enter and call notifyAll.
	 * After the loop ends, thread is cleared and isValid reports false.
	 */
	public synchronized void run()
	{
		while (enabled) {
			try {
				wait();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		thread.interrupt();
		thread = null;
	}

	public synchronized void terminate() throws TransportException
	{
		enabled = false;
		notifyAll();

		// A key snapshot is taken because entries are removed while the loop runs.
		Set keySet = subscriptionMap.keySet();
		String topics[] = (String[]) keySet.toArray(new String[0]);
		for (int i = 0; i < topics.length; i++) {
			QueueSubscription subscription = (QueueSubscription) subscriptionMap
					.get(topics[i]);
			if (subscription != null) {
				subscriptionMap.remove(topics[i]);
				subscription.destroy();
			}
		}

		try {
			queueConnection.stop();
			queueConnection.close();
			queueSession.close();
		} catch (JMSException ex) {
			throw new TransportException(ex, ex.getErrorCode());
		}
	}

	/**
	 * True only for an instance built with the parameter constructor whose run loop has not yet
	 * seen terminate.
	 */
	public boolean isValid()
	{
		return enabled && thread != null;
	}

	/**
	 * Wraps one receiver on a named queue. With a listener, the receiver is asynchronous on
	 * queueSession and each message is forwarded along with topic and replyTopic. Without a
	 * listener, it sits on receiveSession for the receive calls in execute and sendRequest.
	 */
	private class QueueSubscription implements MessageListener
	{
		String topic;

		String replyTopic;

		/**
		 * Number of subscribe calls sharing this receiver; unsubscribe destroys the subscription
		 * when the count falls to zero or below.
		 */
		int subscriptionCount = 0;

		ITransportMessageListener messageListener;

		QueueReceiver queueReceiver;

		/**
		 * Created lazily on queueSession by getQueueBrowser and reused afterwards.
		 */
		private QueueBrowser queueBrowser;

		QueueSubscription(String topic) throws TransportException
		{
			this(topic, null);
		}

		QueueSubscription(String topic, ITransportMessageListener messageListener)
			throws TransportException
		{
			this(topic, null, messageListener);
		}

		QueueSubscription(String topic, String replyTopic,
				ITransportMessageListener messageListener)
			throws TransportException
		{
			this.topic = topic;
			this.replyTopic = replyTopic;
			this.messageListener = messageListener;
			Queue queue = lookupQueue(topic);
			try {
				// The session is chosen so that listener receivers and synchronous receivers never
				// share a session.
				queueReceiver = (messageListener == null ? receiveSession : queueSession)
						.createReceiver(queue, messageSelector);
				if (messageListener != null) {
					queueReceiver.setMessageListener(this);
				}
			} catch (JMSException ex) {
				throw new TransportException(ex, ex.getErrorCode());
			}
		}

		/**
		 * Only counted when a listener exists. Two subscribe calls give 2; the first unsubscribe
		 * leaves 1 and keeps the receiver, and the second reaches 0 and destroys it. A
		 * listener-less subscription stays at 0, so a single unsubscribe removes it.
		 */
		public void incrementSubscriptionCount()
		{
			if (messageListener != null) {
				subscriptionCount++;
			}
		}

		public void decrementSubscriptionCount()
		{
			if (messageListener != null) {
				subscriptionCount--;
			}
		}

		public int getSubscriptionCount()
		{
			return subscriptionCount;
		}

		/**
		 * Called by JMS on queueSession's delivery thread; it is only registered when
		 * messageListener is non-null.
		 */
		public void onMessage(Message msg)
		{
			messageListener.messageReceived(topic, replyTopic, msg);
		}

		/**
		 * The enumeration is handed on unread, so the listener walks the browsed messages itself.
		 */
		public void browserMessageReceived(Enumeration enumeration)
		{
			messageListener.messageReceived(topic, replyTopic, enumeration);
		}

		public QueueBrowser getQueueBrowser() throws TransportException
		{
			// A TransportException from lookupQueue is rethrown as it is; any other failure is
			// wrapped.
			if (queueBrowser == null) {
				try {
					Queue queue = lookupQueue(topic);
					queueBrowser = queueSession.createBrowser(queue);
				} catch (TransportException ex) {
					throw ex;
				} catch (Exception ex) {
					throw new TransportException(ex);
				}
			}
			return queueBrowser;
		}

		public void destroy() throws TransportException
		{
			try {
				queueReceiver.close();
			} catch (JMSException ex) {
				throw new TransportException(ex);
			} catch (Exception ex) {
				throw new TransportException(ex);
			}
		}
	}

	public String createInboxTopic() throws TransportException
	{
		try {
			// The temporary queue lives on queueSession; its name is both the map key and the
			// value returned as the reply topic.
			TemporaryQueue tempQueue = queueSession.createTemporaryQueue();
			System.out.println("**** Creation: tempQueue = " + tempQueue.getQueueName());
			inboxTopicMap.put(tempQueue.getQueueName(), tempQueue);
			return tempQueue.getQueueName();
		} catch (JMSException ex) {
			throw new TransportException(ex, ex.getErrorCode());
		}
	}

	/**
	 * An unknown name does nothing. Closing a requestor closes its sender and receiver before it
	 * deletes the temporary queue.
	 */
	public void removeInboxTopic(String inboxTopic) throws TransportException
	{
		Object obj = inboxTopicMap.remove(inboxTopic);
		if (obj != null) {
			if (obj instanceof TemporaryQueue) {
				TemporaryQueue tempQueue = (TemporaryQueue) obj;
				try {
					tempQueue.delete();
				} catch (JMSException ex) {
					throw new TransportException(ex, ex.getErrorCode());
				}
			} else {
				TempQueueRequestor requestor = (TempQueueRequestor) obj;
				try {
					requestor.close();
				} catch (JMSException ex) {
					throw new TransportException(ex, ex.getErrorCode());
				}
			}
		}
	}

	public MapMessage createJMSMapMessage() throws JMSException
	{
		return queueSession.createMapMessage();
	}

	public TextMessage createJMSTextMessage() throws JMSException
	{
		return queueSession.createTextMessage();
	}

	public void publish(String topic, Node message) throws TransportException
	{
	}

	/**
	 * A null topic or message is ignored silently. Each queue name gets one cached sender, which
	 * is created on first use.
	 */
	public void publish(String topic, Message message)
			throws TransportException
	{
		if (topic == null || message == null) {
			return;
		}
		try {
			QueueSender sender = (QueueSender) senderMap.get(topic);
			if (sender == null) {
				Queue queue = lookupQueue(topic);
				sender = queueSession.createSender(queue);
				senderMap.put(topic, sender);
			}
			sender.send(message, deliveryMode, priority, timeToLive);
		} catch (JMSException ex) {
			throw new TransportException(ex, ex.getErrorCode());
		}
	}

	public void publish(String topic, XMapMessage mapMessage)
			throws TransportException
	{
		if (topic == null || mapMessage == null) {
			return;
		}
		try {
			// The map is built by convertMessage into a MapMessage created on queueSession.
			Message jmsMessage = convertMessage(mapMessage, createJMSMapMessage());
			publish(topic, jmsMessage);
		} catch (JMSException ex) {
			throw new TransportException(ex, ex.getErrorCode());
		} catch (Exception ex) {
			throw new TransportException(ex);
		}
	}

	/**
	 * A JMS Message is sent as it is; otherwise only XMapMessage is accepted, and any other type
	 * fails with a ClassCastException.
	 */
	public void publish(String topic, Object message) throws TransportException
	{
		if (message instanceof Message) {
			publish(topic, (Message) message);
		} else {
			publish(topic, (XMapMessage) message);
		}
	}

	/**
	 * Returns null when no transaction name is configured or when the JNDI lookup fails; in the
	 * second case the stack trace is printed.
	 */
	public UserTransaction getUserTransaction()
	{
		if (transactionName == null) {
			return null;
		}
		UserTransaction userTransaction = null;
		try {
			userTransaction = (UserTransaction) initialContext
					.lookup(transactionName);
		} catch (NamingException ex) {
			ex.printStackTrace();
		}
		return userTransaction;
	}

	public void sendRequest(String topic, String replyTopic, Node message,
			ITransportMessageListener listener) throws TransportException
	{
	}
	
	public void sendRequest(String topic, Node message,
			ITransportMessageListener listener) throws TransportException
	{
	}

	public void sendRequest(String topic, String replyTopic,
			XMapMessage message, ITransportMessageListener listener)
			throws TransportException
	{
		try {
			request(topic, replyTopic, convertMessage(message, createJMSMapMessage()), listener);
		} catch (JMSException ex) {
			throw new TransportException(ex, ex.getErrorCode());
		} catch (Exception ex) {
			throw new TransportException(ex);
		}
	}

	/**
	 * Every call makes a fresh temporary queue to use as the reply topic, and InboxReplyListener
	 * removes it after the first reply.
	 */
	public void sendRequest(String topic, XMapMessage message,
			ITransportMessageListener listener) throws TransportException
	{
		sendRequest(topic, createInboxTopic(), message, new InboxReplyListener(listener));
	}

	/**
	 * Dispatch works like the five-argument sendRequest, except that browse results go to the
	 * subscription's own listener, and there is no request/reply branch: anything else is simply
	 * published.
	 */
	public void sendRequest2(String topic, String replyTopic, Object message,
			ITransportMessageListener listener, String outboxTopic)
			throws TransportException
	{
		if (message == null) {
			throw new TransportException(
					"The request message cannot be null.");
		}
		if (message instanceof String) {
			if (message.toString().equals("browse")) {
				try {
					QueueSubscription subscription = (QueueSubscription) subscriptionMap
							.get(topic);
					// For browsing, a new subscription's receiver is closed straight away so it
					// consumes nothing; only its QueueBrowser is used, and it is not cached, as
					// later receives need an open receiver.
					if (subscription == null) {
						subscription = new QueueSubscription(topic, replyTopic,
								listener);
						subscription.queueReceiver.setMessageListener((MessageListener) null);
						subscription.queueReceiver.close();
					}
					QueueBrowser queueBrowser = subscription.getQueueBrowser();
					Enumeration enumeration = queueBrowser.getEnumeration();
					subscription.browserMessageReceived(enumeration);
					// Only a browser from a subscription that is not in the map is closed; a
					// cached subscription keeps its browser for later browse calls.
					if (subscriptionMap.get(topic) != subscription) {
						queueBrowser.close();
					}
				} catch (JMSException ex) {
					throw new TransportException(ex, ex.getErrorCode());
				} catch (Exception ex) {
					throw new TransportException(ex);
				}
			}
		} else if (outboxTopic != null && outboxTopic.length() > 0) {
			Object obj = outboxTopicMap.get(outboxTopic);
			if (obj == null) {
				throw new TransportException("The transport connection for the outbox topic "
						+ outboxTopic
						+ " is undefined. Message delivery aborted.");
			}
			try {
				Message jmsMessage = toJMSMessage(message);
				QueueSender sender = null;
				if (obj instanceof Queue) {
					Queue queue = (Queue) obj;
					// The first send to an outbox replaces its Queue entry with this sender, so
					// later calls take the else branch.
					sender = queueSession.createSender(queue);
					outboxTopicMap.put(outboxTopic, sender);
				} else {
					sender = (QueueSender) outboxTopicMap.get(outboxTopic);
				}
				sender.send(jmsMessage, deliveryMode, priority, timeToLive);
			} catch (JMSException ex) {
				throw new TransportException(ex, ex.getErrorCode());
			} catch (Exception ex) {
				throw new TransportException(ex);
			}
		} else {
			publish(topic, message);
		}
	}

	/**
	 * Checks run in order: a null message throws; a String does something only if it is browse; a
	 * non-empty outboxTopic sends there; a replyTopic with a listener makes a request; anything
	 * else is published to topic.
	 */
	public void sendRequest(String topic, String replyTopic, Object message,
			ITransportMessageListener listener, String outboxTopic)
			throws TransportException
	{
		if (message == null) {
			throw new TransportException(
					"The request message cannot be null.");
		}
		if (message instanceof String) {
			if (message.toString().equals("browse")) {
				try {
					QueueSubscription subscription = (QueueSubscription) subscriptionMap
							.get(topic);
					// For browsing, a receiver without a listener is closed at once so no message is
					// consumed; it is not cached, as a later receive needs an open one. The browsed
					// messages go to this request's listener.
					if (subscription == null) {
						// A null listener places the receiver on receiveSession with no listener;
						// it is closed at once and used only to obtain the browser.
						subscription = new QueueSubscription(topic, replyTopic, null);
						subscription.queueReceiver.close();
					}
					QueueBrowser queueBrowser = subscription.getQueueBrowser();
					Enumeration enumeration = queueBrowser.getEnumeration();
					listener.messageReceived(topic, replyTopic, enumeration);
					if (subscriptionMap.get(topic) != subscription) {
						queueBrowser.close();
					}
				} catch (JMSException ex) {
					throw new TransportException(ex, ex.getErrorCode());
				} catch (Exception ex) {
					throw new TransportException(ex);
				}
			}
		} else if (outboxTopic != null && outboxTopic.length() > 0) {
			Object obj = outboxTopicMap.get(outboxTopic);
			if (obj == null) {
				throw new TransportException("The transport connection for the outbox topic "
						+ outboxTopic
						+ " is undefined. Message delivery aborted.");
			}
			try {
				Message jmsMessage = toJMSMessage(message);
				QueueSender sender = null;
				if (obj instanceof Queue) {
					Queue queue = (Queue) obj;
					sender = queueSession.createSender(queue);
					outboxTopicMap.put(outboxTopic, sender);
				} else {
					sender = (QueueSender) outboxTopicMap.get(outboxTopic);
				}
				sender.send(jmsMessage, deliveryMode, priority, timeToLive);
			} catch (JMSException ex) {
				throw new TransportException(ex, ex.getErrorCode());
			} catch (Exception ex) {
				throw new TransportException(ex);
			}
		} else if (replyTopic != null && listener != null) {
			try {
				request(topic, replyTopic, toJMSMessage(message), listener);
			} catch (JMSException ex) {
				throw new TransportException(ex, ex.getErrorCode());
			}
		} else {
			publish(topic, message);
		}
	}

	/**
	 * Sends the request with the reply queue as its JMSReplyTo and the reply topic as its
	 * correlation ID. The replies arriving on the reply queue go to the listener.
	 */
	private void request(String topic, String replyTopic, Message jmsMessage,
			ITransportMessageListener listener) throws TransportException, JMSException
	{
		// Only the first request for a replyTopic installs its listener. Later requests that use
		// the same replyTopic keep the existing subscription, and the listener passed with them is
		// not installed.
		if (subscriptionMap.get(replyTopic) == null) {
			subscriptionMap.put(replyTopic, new QueueSubscription(replyTopic, replyTopic, listener));
		}
		jmsMessage.setJMSReplyTo(lookupQueue(replyTopic));
		jmsMessage.setJMSCorrelationID(replyTopic);
		publish(topic, jmsMessage);
	}

	/**
	 * Each call gets a new temporary inbox, and its InboxReplyListener tears that inbox down after
	 * the first reply.
	 */
	public void sendRequest(String topic, Object message,
			ITransportMessageListener listener) throws TransportException
	{
		sendRequest(topic, createInboxTopic(), message, new InboxReplyListener(listener), null);
	}

	/**
	 * Hands the reply to a request sent on an inbox of its own to the listener, then closes that
	 * inbox's receiver and deletes its temporary queue, which nothing else uses.
	 */
	protected class InboxReplyListener implements ITransportMessageListener
	{
		private ITransportMessageListener listener;

		InboxReplyListener(ITransportMessageListener listener)
		{
			this.listener = listener;
		}

		public void messageReceived(String topic, String replyTopic, Object message)
		{
			listener.messageReceived(topic, replyTopic, message);
			try {
				// unsubscribe runs first so the receiver is closed before removeInboxTopic deletes
				// the temporary queue; JMS refuses to delete a temporary queue that still has
				// receivers. The subscription made by request has a count of 0, so this decrement
				// takes it to -1 and destroys it.
				unsubscribe(replyTopic);
				removeInboxTopic(replyTopic);
			} catch (TransportException ex) {
				// Failures here are only printed, so the caller's listener has already been called
				// whatever happens.
				ex.printStackTrace();
			}
		}
	}

	public XMapMessage sendRequest(String topic, XMapMessage message,
			long timeoutInMilliSec) throws TransportException
	{
		try {
			Queue queue = lookupQueue(topic);

			// QueueRequestor creates its own temporary reply queue on queueSession and blocks
			// until a reply arrives.
			QueueRequestor queueRequestor = new QueueRequestor(queueSession,
					queue);
			MapMessage msg = (MapMessage) convertMessage(message, createJMSMapMessage());
			Message reply = queueRequestor.request(msg);
			XMapMessage replyMessage = null;
			// A reply that is not a MapMessage yields null.
			if (reply instanceof MapMessage) {
				replyMessage = convertMessage((MapMessage) reply, new XMapMessage());
			}
			return replyMessage;
		} catch (JMSException ex) {
			throw new TransportException(ex, ex.getErrorCode());
		} catch (Exception ex) {
			throw new TransportException(ex);
		}
	}

	/**
	 * Makes sure a listener-less subscription exists for topic. A non-null message is only
	 * published and null is returned. A null message triggers a synchronous receive, which blocks
	 * with no limit when the timeout is zero or negative.
	 */
	public Object execute(String topic, Object message, short messageType,
			short returnType, long timeoutInMilliSec) throws TransportException
	{
		QueueSubscription subscription = (QueueSubscription) subscriptionMap
				.get(topic);
		if (subscription == null) {
			subscription = new QueueSubscription(topic);
			subscriptionMap.put(topic, subscription);
		}
		Object replyMessage = null;

		if (message != null) {
			publish(topic, message);
		}

		Message reply = null;
		if (message == null) {
			try {
				if (timeoutInMilliSec <= 0) {
					reply = subscription.queueReceiver.receive();
				} else {
					reply = subscription.queueReceiver
							.receive(timeoutInMilliSec);
				}
				if (reply != null) {
					// With returnType 1, a MapMessage reply is converted to an XMapMessage and any
					// other type throws. Values 2 and 4 return null even though the message has
					// been consumed; any other value returns the raw JMS Message.
					switch (returnType) {
					case 1:
						if (reply instanceof MapMessage) {
							replyMessage = convertMessage((MapMessage) reply,
									new XMapMessage());
						} else {
							throw new TransportException(
									"The message received has the unsupported type: "
											+ reply.getClass().getName());
						}
						break;
					case 2:
					case 4:
						break;
					default:
						replyMessage = reply;
						break;
					}
				}
			} catch (JMSException ex) {
				throw new TransportException(ex, ex.getErrorCode());
			} catch (Exception ex) {
				throw new TransportException(ex);
			}
		}

		return replyMessage;
	}


	@Override
	public Object sendRequest(String topic, Object message,
			long timeoutInMilliSec, String inboxTopic)
			throws TransportException
	{
		Message reply = null;
		String outboxTopic = null;

		if (outboxTopic != null) {
			Queue queue = (Queue) outboxTopicMap.get(outboxTopic);
			if (queue != null) {
				if (message != null && !(message instanceof String)) {
					try {
						OutboxQueue outboxQueue = new OutboxQueue(queueSession,
								queue);
						outboxQueue.send((Message) message, deliveryMode,
								priority, timeToLive);
					} catch (JMSException ex) {
						throw new TransportException(ex, ex.getErrorCode());
					}
				} else {
					if (message instanceof String) {
					}
				}
			}
		} else {
			// For a non-String message without inboxTopic, a one-shot TempQueueRequestor on
			// receiveSession sends with a fresh temporary queue as its JMSReplyTo, waits, and
			// closes in finally, which deletes that queue. With inboxTopic, the TemporaryQueue is
			// wrapped once in a long-lived requestor flagged isLongTermOutboxEnabled and cached in
			// its place.
			QueueSubscription subscription = null;

			// A subscription is only needed for the receive and browse branches, and only for a
			// non-empty topic.
			if (topic != null && topic.length() > 0 && (message == null || message instanceof String)) {
				subscription = (QueueSubscription) subscriptionMap.get(topic);
				if (subscription == null) {
					subscription = new QueueSubscription(topic);
					subscriptionMap.put(topic, subscription);
				}
			}

			if (message != null && !(message instanceof String)) {
				try {
					
					Queue queue = lookupQueue(topic);
					if (inboxTopic == null) {
						TempQueueRequestor queueRequestor = new TempQueueRequestor(
								receiveSession, queue);
						try {
							Message msg = toJMSMessage(message);

							reply = queueRequestor.request(msg, timeoutInMilliSec);
						} finally {
							queueRequestor.close();
						}
					} else {
						Object obj = inboxTopicMap.get(inboxTopic);
						if (obj == null) {
							throw new TransportException("The inbox topic "
									+ inboxTopic
									+ " is undefined. The request aborted.");
						}
						Message msg = toJMSMessage(message);
						TempQueueRequestor queueRequestor;
						if (obj instanceof TemporaryQueue) {
							TemporaryQueue tempQueue = (TemporaryQueue) obj;
							queueRequestor = new TempQueueRequestor(
									receiveSession, queue, tempQueue);
							queueRequestor.setLongTermOutboxEnabled(true);
							inboxTopicMap.put(inboxTopic, queueRequestor);
						} else {
							queueRequestor = (TempQueueRequestor) obj;
						}
						reply = queueRequestor.request(msg, timeoutInMilliSec);
					}
					
					// The reply's JMSReplyTo is recorded under its queue name, so an outbox send
					// can answer the replier.
					if (reply != null) {
						Queue replyToQueue = (Queue) reply.getJMSReplyTo();
						if (replyToQueue != null) {
							outboxTopic = replyToQueue.getQueueName();
							outboxTopicMap.put(outboxTopic, replyToQueue);
						}
					}
				} catch (JMSException ex) {
					throw new TransportException(ex, ex.getErrorCode());
				} catch (Exception ex) {
					throw new TransportException(ex);
				}
			} else if (message == null) {
				try {
					if (inboxTopic == null) {
						if (timeoutInMilliSec <= 0) {
							reply = subscription.queueReceiver.receive();
						} else {
							reply = subscription.queueReceiver
									.receive(timeoutInMilliSec);
						}
					} else {
						Object obj = inboxTopicMap.get(inboxTopic);
						if (obj instanceof TempQueueRequestor) {
							TempQueueRequestor queueRequestor = (TempQueueRequestor) obj;
							System.out.println("Inbox = " + inboxTopic);
							System.out.println("****** " + this + ": "
									+ queueRequestor.queueReceiver.getQueue().getQueueName());
							reply = queueRequestor.receive(timeoutInMilliSec);
						}
					}
					if (reply != null) {
						Queue replyToQueue = (Queue) reply.getJMSReplyTo();
						// A reply that lacks the property reads as false, so its JMSReplyTo is not
						// kept as an outbox.
						boolean permOutbox = reply.getBooleanProperty("isLongTermOutboxEnabled");
						if (permOutbox && replyToQueue != null) {
							outboxTopic = replyToQueue.getQueueName();
							outboxTopicMap.put(outboxTopic, replyToQueue);
						} else {
							outboxTopicMap.remove(outboxTopic);
						}
					}
				} catch (JMSException ex) {
					throw new TransportException(ex, ex.getErrorCode());
				} catch (Exception ex) {
					throw new TransportException(ex);
				}
			} else if (message instanceof String) {
				// Browsing reads messages without consuming them; every enumerated message is
				// copied into the returned array.
				if (message.toString().equals("browse")) {
					try {
						QueueBrowser queueBrowser = subscription
								.getQueueBrowser();
						Enumeration enumeration = queueBrowser
								.getEnumeration();
						int count = 0;
						ArrayList messageList = new ArrayList();
						while (enumeration.hasMoreElements()) {
							messageList.add(enumeration.nextElement());
						}
						return (Message[]) messageList
								.toArray(new Message[0]);
					} catch (JMSException ex) {
						throw new TransportException(ex, ex.getErrorCode());
					} catch (Exception ex) {
						throw new TransportException(ex);
					}
				}
			}
		}

		return reply;
	}
	
	public Object sendRequest2(String topic, Object message,
			long timeoutInMilliSec)
			throws TransportException
	{
		QueueSubscription subscription = (QueueSubscription) subscriptionMap
				.get(topic);
		if (subscription == null) {
			subscription = new QueueSubscription(topic);
			subscriptionMap.put(topic, subscription);
		}

		Message reply = null;
		// A non-String message is cast to XMapMessage, so other types end in a wrapped
		// ClassCastException.
		if (message != null && !(message instanceof String)) {
			QueueSession requestSession = null;
			QueueRequestor queueRequestor = null;
			String inboxTopic = null;
			try {
				// The requestor uses its own AUTO_ACKNOWLEDGE session, which is closed with the
				// requestor after the reply.
				requestSession = queueConnection.createQueueSession(false,
						Session.AUTO_ACKNOWLEDGE);
				Queue queue = lookupQueue(topic);
				queueRequestor = new QueueRequestor(
						requestSession, queue);
				MapMessage msg = (MapMessage) convertMessage(
						(XMapMessage) message, createJMSMapMessage());
				// The inbox name becomes the request's message ID, and the inbox is removed in
				// finally whether or not a reply came.
				inboxTopic = createInboxTopic();
				msg.setJMSMessageID(inboxTopic);
				// Calling start on a connection that is already started has no effect.
				queueConnection.start();
				reply = queueRequestor.request(msg);
				if (reply == null) {
					throw new TransportException(
							"The JMS server may have been stopped. Unable to obtain a reply.");
				}
			} catch (JMSException ex) {
				throw new TransportException(ex, ex.getErrorCode());
			} catch (Exception ex) {
				throw new TransportException(ex);
			} finally {
				try {
					if (inboxTopic != null) {
						removeInboxTopic(inboxTopic);
					}
					if (queueRequestor != null) {
						queueRequestor.close();
					} else if (requestSession != null) {
						requestSession.close();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		} else if (message == null) {
			try {
				if (timeoutInMilliSec <= 0) {
					reply = subscription.queueReceiver.receive();
				} else {
					reply = subscription.queueReceiver
							.receive(timeoutInMilliSec);
				}
				if (reply != null) {
					reply.getJMSReplyTo();
				}
			} catch (JMSException ex) {
				throw new TransportException(ex, ex.getErrorCode());
			} catch (Exception ex) {
				throw new TransportException(ex);
			}
		} else if (message instanceof String) {
			if (message.toString().equals("browse")) {
				try {
					QueueBrowser queueBrowser = subscription.getQueueBrowser();
					Enumeration enumeration = queueBrowser.getEnumeration();
					int count = 0;
					ArrayList messageList = new ArrayList();
					while (enumeration.hasMoreElements()) {
						messageList.add(enumeration.nextElement());
					}
					return (Message[]) messageList
							.toArray(new Message[0]);
				} catch (JMSException ex) {
					throw new TransportException(ex, ex.getErrorCode());
				} catch (Exception ex) {
					throw new TransportException(ex);
				}
			}
		}

		return reply;
	}

	/**
	 * A null queue or message is ignored. A non-null outboxTopic registers the queue, so the
	 * outbox branch of sendRequest can later send to it. The sender here is made per call and
	 * closed, and it sends with its own defaults rather than the configured delivery settings.
	 */
	public void reply(Queue queue, XMapMessage message, String outboxTopic)
			throws TransportException
	{
		if (queue == null || message == null) {
			return;
		}
		try {
			Message jmsMessage = convertMessage(message, createJMSMapMessage());
			if (outboxTopic != null) {
				outboxTopicMap.put(outboxTopic, queue);
			}
			QueueSender queueSender = queueSession.createSender(queue);
			queueSender.send(jmsMessage);
			queueSender.close();
		} catch (JMSException ex) {
			throw new TransportException(ex, ex.getErrorCode());
		} catch (Exception ex) {
			throw new TransportException(ex);
		}
	}	

	public void sendMessage(XMapMessage message, String outboxTopic)
			throws TransportException
	{
		TemporaryQueue tempQueue = (TemporaryQueue) outboxTopicMap.get(outboxTopic);

	}

	public void subscribe(String topic, ITransportMessageListener listener)
			throws TransportException
	{
		QueueSubscription subscription = (QueueSubscription) subscriptionMap
				.get(topic);
		// A subscription created without a listener, for synchronous receives, is replaced by one
		// that has the listener.
		if (subscription != null && subscription.messageListener == null && listener != null) {
			subscriptionMap.remove(topic);
			subscription.destroy();
			subscription = null;
		}
		// An existing subscription is shared and keeps its original listener; a listener passed in
		// a later call is not installed.
		if (subscription != null) {
			subscription.incrementSubscriptionCount();
			if (debug)
				System.out.println("Subscribed (Virtual +"
						+ subscription.getSubscriptionCount() + "): " + topic);
			return;
		}

		if (debug)
			System.out.println("Subscribed (Real): " + topic);

		// With a null listener this makes a listener-less subscription whose count stays 0.
		subscription = new QueueSubscription(topic, listener);
		subscription.incrementSubscriptionCount();

		subscriptionMap.put(topic, subscription);
	}

	public void unsubscribe(String topic) throws TransportException
	{
		QueueSubscription subscription = (QueueSubscription) subscriptionMap
				.get(topic);
		if (subscription == null) {
			return;
		}
		// With a count of 1 the decrement reaches 0, and the subscription is removed and its
		// receiver closed.
		subscription.decrementSubscriptionCount();
		if (subscription.getSubscriptionCount() <= 0) {
			subscriptionMap.remove(topic);
			subscription.destroy();
		}
		if (debug) {
			if (subscription.getSubscriptionCount() > 0) {
				System.out.println("Unsubscribed (Virtual +"
						+ subscription.getSubscriptionCount() + "): " + topic);
			} else {
				System.out.println("Unsubscribed (Real): " + topic);
			}
		}
	}

	/**
	 * Tries a JNDI lookup by name first. When that fails, a queue of that name is created on
	 * queueSession and bound in the context, so later lookups find it; a failed bind throws.
	 */
	protected Queue lookupQueue(String topic) throws TransportException
	{
		Queue queue = null;
		try {
			queue = (Queue) initialContext.lookup(topic);
		} catch (NamingException ne) {
			try {
				queue = queueSession.createQueue(topic);
				initialContext.bind(topic, queue);
			} catch (JMSException ex) {
				throw new TransportException(ex, ex.getErrorCode());
			} catch (NamingException ex) {
				throw new TransportException(ex);
			}
		}
		return queue;
	}

	/**
	 * Pairs a sender to the target queue with a receiver on a reply temporary queue, both on the
	 * session passed in. It either makes its own temporary queue or wraps an inbox from
	 * createInboxTopic.
	 */
	private class TempQueueRequestor
	{
		private QueueSender queueSender;

		private TemporaryQueue replyQueue;

		private QueueReceiver queueReceiver;
		
		private boolean longTermOutboxEnabled = false;

		public TempQueueRequestor(QueueSession queueSession, Queue queue)
				throws JMSException
		{
			this(queueSession, queue, null);
		}

		public TempQueueRequestor(QueueSession queueSession, Queue queue, TemporaryQueue tempQueue)
				throws JMSException
		{
			queueSender = queueSession.createSender(queue);
			if (tempQueue == null) {
				replyQueue = queueSession.createTemporaryQueue();
			} else {
				replyQueue = tempQueue;
			}
			queueReceiver = queueSession.createReceiver(replyQueue);
		}

		public Message request(Message message, long timeoutInMilliSec)
				throws JMSException
		{
			// The flag travels as a message property; the receive branch of sendRequest reads the
			// same property from replies to decide whether to keep the reply's JMSReplyTo as an
			// outbox.
			message.setBooleanProperty("isLongTermOutboxEnabled", isLongTermOutboxEnabled());
			message.setJMSReplyTo(replyQueue);
			queueSender.send(message,
					deliveryMode, priority, timeToLive);
			System.out.println("**** Receiver Queue: " + queueReceiver.getQueue().getQueueName());
			// A zero or negative timeout waits with no limit; otherwise receive returns null when
			// the time runs out.
			if (timeoutInMilliSec <= 0) { 
				return queueReceiver.receive();
			} else {
				return queueReceiver.receive(timeoutInMilliSec);
			}
		}

		public Message receive(long timeoutInMilliSec)
			throws JMSException
		{
			if (timeoutInMilliSec <= 0) {
				return queueReceiver.receive();
			} else {
				return queueReceiver.receive(timeoutInMilliSec);
			}			
		}
		
		public void close() throws JMSException
		{
			// Checking replyQueue makes a second close do nothing. The receiver is closed before
			// delete, so the temporary queue has no consumers, and a wrapped inbox queue is
			// deleted too.
			if (replyQueue != null) {
				queueSender.close();
				queueReceiver.close();
				replyQueue.delete();
				replyQueue = null;
				queueSender = null;
				queueReceiver = null;
			}
		}
		
		public void setLongTermOutboxEnabled(boolean enabled)
		{
			longTermOutboxEnabled = enabled;
		}
		
		public boolean isLongTermOutboxEnabled() 
		{
			return longTermOutboxEnabled;
		}
	}

	/**
	 * Sender and receiver point at the same queue, so receive returns whatever arrives on the
	 * queue that send writes to.
	 */
	public class InboxQueue
	{
		private QueueSender queueSender;

		private QueueReceiver queueReceiver;

		public InboxQueue(QueueSession queueSession, Queue queue)
				throws JMSException
		{
			queueSender = queueSession.createSender(queue);
			queueReceiver = queueSession.createReceiver(queue);
		}

		public void send(Message message, int deliveryMode, int priority,
				long timeToLive) throws JMSException
		{
			queueSender.send(message, deliveryMode, priority, timeToLive);
		}

		public Message receive(long timeoutInMilliSec) throws JMSException
		{
			if (timeoutInMilliSec <= 0) {
				return queueReceiver.receive();
			} else {
				return queueReceiver.receive(timeoutInMilliSec);
			}
		}
		
		public void close() throws JMSException
		{
			if (queueReceiver != null) {
				queueSender.close();
				queueReceiver.close();
				queueSender = null;
				queueReceiver = null;
			}
		}
	}

	public class OutboxQueue
	{
		private QueueSender queueSender;

		public OutboxQueue(QueueSession queueSession, Queue queue)
				throws JMSException
		{
			queueSender = queueSession.createSender(queue);
		}

		public void send(Message message, int deliveryMode, int priority,
				long timeToLive) throws JMSException
		{
			// After close, send does nothing.
			if (queueSender != null) {
				queueSender.send(message, deliveryMode, priority, timeToLive);
			}
		}

		public void close() throws JMSException
		{
			if (queueSender != null) {
				queueSender.close();
				queueSender = null;
			}
		}
	}

	private void queueConnection_onException(JMSException ex)
	{
		if (debug) {
			System.out.println("\nJMS server down. " + ex.getMessage());
			System.out.println("Queue reconnecting...");
		}
		this.connectionLost = true;
		// A new timer is started only when none is alive, so repeated exceptions do not start
		// parallel retry loops.
		if (timer == null || timer.isAlive() == false) {
			timer = new Timer();
			timer.setDelay(TIMER_INTERVAL);
			timer.addTimerListener(new ITimerListener() {
				public void timeoutReceived(TimerEvent e)
				{
					timer_timeoutReceived(e);
				}
			});
			timer.start();
		}
	}

	/**
	 * Only a successful connect reaches timer.terminate(); after a failure the message is printed
	 * and the timer is not terminated.
	 */
	private void timer_timeoutReceived(TimerEvent e)
	{
		try {
			if (debug) {
				System.out.println("Queue connecting...");
			}
			connect();
			timer.terminate();
			if (debug) {
				System.out.println("Queue connected.");
			}
		} catch (TransportException ex) {
			System.out.println("Queue connection failed. " + ex.getMessage());
		}
	}
}
