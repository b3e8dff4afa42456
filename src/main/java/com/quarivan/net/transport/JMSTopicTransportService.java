package com.quarivan.net.transport;

import com.quarivan.message.XMapMessage;
import com.quarivan.services.message.adapters.JMSTopicAdapter;
import com.quarivan.util.ITimerListener;
import com.quarivan.util.StringManipulator;
import com.quarivan.util.Timer;
import com.quarivan.util.TimerEvent;

import java.util.HashMap;
import java.util.Set;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.transaction.UserTransaction;

import org.w3c.dom.Node;

/**
 * JMSTopicTransportService is a transport service based on JMS topics.
 * 
 */
public class JMSTopicTransportService extends AbstractJMSTransportService implements ITransportService, Runnable
{
	/**
	 * When set, subscription and connection tracing is printed to the console.
	 */
	private boolean debug = false;

	/**
	 * Default time interval when connection lost. It reconnects after this time
	 * interval expires (which is currently set to 10 seconds).
	 */
	private final static int TIMER_INTERVAL = 10000;

	/** JMS topic connection factory */
	private TopicConnectionFactory tconFactory;

	/**
	 * connect() replaces the connection and session after a loss and recreates existing subscribers.
	 * Publishers made earlier stay tied to the old session.
	 */
	private TopicConnection tcon;

	private TopicSession tsession;

	/** Subscriptions keyed by topic name */
	private HashMap subscriptionMap = new HashMap(5, 0.75F);

	/** Publishers keyed by topic name */
	private HashMap publisherMap = new HashMap(4, 0.8F);

	/**
	 * terminate() clears this flag, and run() leaves its wait loop once it is false.
	 */
	private boolean enabled = true;

	/**
	 * isValid() reports false once run() has cleared this field.
	 */
	private Thread thread = null;

	/**
	 * This starts out true so that the first connect() really connects. The exception listener
	 * sets it, and a successful connect() clears it.
	 */
	private volatile boolean connectionLost = true;

	/**
	 * A new Timer replaces this one on each connection loss, but only if the previous one is no
	 * longer alive.
	 */
	private Timer timer = new Timer();

	private JMSTopicAdapter adapter;

	/**
	 * When an adapter is present, every connect() replaces this context with a fresh one.
	 */
	private InitialContext initialContext;

	/**
	 * The JNDI name under which the TopicConnectionFactory is looked up.
	 */
	private String factoryClassName;

	/**
	 * Creates a JMSTopicTransportService object initialized with the required initial context
	 * and connection factory name.
	 */
	public JMSTopicTransportService(InitialContext initialContext, String factoryClassName) 
		throws TransportException
	{
		// Both fields must be set before connect(), which reads them.
		this.initialContext = initialContext;
		this.factoryClassName = factoryClassName;
		// If connect() fails, the exception is thrown before the thread is created.
		connect();
		thread = new Thread(this);
		// As a daemon, the waiting thread does not keep the JVM alive.
		thread.setDaemon(true);
		thread.setName(StringManipulator.getShortClassName(this.getClass().getName()));
		thread.start();
	}

	public JMSTopicTransportService(JMSTopicAdapter jmsTopicAdapter, String topicConnectionFactoryClassName) 
		throws TransportException
	{
		factoryClassName = topicConnectionFactoryClassName;
		// The adapter must be set before connect(), which builds the initial context from it.
		adapter = jmsTopicAdapter;
		connect();
		thread = new Thread(this);
		thread.setDaemon(true);
		thread.setName(StringManipulator.getShortClassName(this.getClass().getName()));
		thread.start();
	}

	/**
	 * Local TopicSubscription class. It manages reference count so that
	 * multiple subscriptions only result in a single subscription and likewise
	 * multiple unsubscriptions only result in one unsubscription.
	 */
	private class TopicSubscription implements MessageListener
	{
		Topic topic;

		String topicName;

		/**
		 * Counts the subscribe() calls that share this single JMS subscriber.
		 */
		int subscriptionCount = 0;

		/**
		 * Only the listener passed with the first subscribe() for a topic receives messages.
		 */
		ITransportMessageListener messageListener;

		TopicSubscriber subscriber;

		TopicSubscription(String topicName, ITransportMessageListener messageListener) throws TransportException
		{
			this.messageListener = messageListener;
			this.topicName = topicName;

			// A subscription made while the connection is lost reconnects first, so that tsession
			// can be used.
			if (connectionLost) {
				connect();
			}
			try {
				// The topic is looked up in JNDI first. If it is not found, it is created on the
				// session and bound, so later lookups find it.
				topic = (Topic) initialContext.lookup(topicName);
			} catch (NamingException ne) {
				try {
					topic = tsession.createTopic(topicName);
					try {
						// If the context does not support binding, the created topic is still
						// used.
						initialContext.bind(topicName, topic);
					} catch (OperationNotSupportedException ex) {						
					}
				} catch (Exception ex) {
					throw new TransportException(ex);
				}
			}
			try {
				// The subscriber belongs to the session that is current at this moment.
				subscriber = tsession.createSubscriber(topic);
				subscriber.setMessageListener(this);
			} catch (Exception ex) {
				throw new TransportException(ex);
			}
		}

		public void incrementSubscriptionCount()
		{
			subscriptionCount++;
		}

		public void decrementSubscriptionCount()
		{
			subscriptionCount--;
		}

		public int getSubscriptionCount()
		{
			return subscriptionCount;
		}

		// javax.jms.MessageListener

		public void onMessage(Message msg)
		{
			String replyTopicName = null;
			try {
				// The reply topic is the reply destination's toString(), or null when the message
				// has none.
				if (msg.getJMSReplyTo() != null) {
					replyTopicName = msg.getJMSReplyTo().toString();
				}
				messageListener.messageReceived(topicName, replyTopicName, msg);
			} catch (JMSException ex) {
				// If the reply address cannot be read, the message is still delivered, with no
				// reply topic.
				messageListener.messageReceived(topicName, null, msg); 
			}
		}

		public void destroy()
			throws TransportException
		{
			try {
				subscriber.close();
			} catch (Exception ex) {
				throw new TransportException(ex);
			}
		}
	}

	/**
	 * Waits on this object's monitor until the service is terminated.
	 */
	public synchronized void run()
	{
		// Spurious wakeups and interrupts only loop back into the wait. The loop ends only when
		// enabled is false.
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

	/**
	 * Terminates JMS service.
	 */
	public synchronized void terminate()
		throws TransportException
	{
		// Clearing the flag and notifying first lets run() leave its wait once this synchronized
		// method releases the monitor.
		enabled = false;
		notifyAll();
		// A running reconnect timer is not stopped here: it holds its own monitor while it calls
		// connect(), which waits for this one. Its next connect() returns at once, and the timer
		// then stops itself.

		// Destroy all subscription objects
		TopicSubscription sub;
		Set keySet = subscriptionMap.keySet();
		String topics[] = (String[]) keySet.toArray(new String[0]);
		for (int i = 0; i < topics.length; i++) {
			sub = (TopicSubscription) subscriptionMap.get(topics[i]);
			if (sub != null) {
                // Close failures are ignored, so every subscriber gets a close attempt.
                try {
                    sub.destroy();
                } catch (TransportException ex) {
                    // ignore
                }
			}
		}
        subscriptionMap.clear();
        
        // destroy all publishers
        TopicPublisher publisher;
        keySet = publisherMap.keySet();
        topics = (String[]) keySet.toArray(new String[0]);
        for (int i = 0; i < topics.length; i++) {
            publisher = (TopicPublisher) publisherMap.get(topics[i]);
            if (publisher != null) {
                // Close failures are ignored, so every publisher gets a close attempt.
                try {
                    publisher.close();
                } catch (JMSException ex) {
                    // ignore
                }
            }
        }
        publisherMap.clear();
        
        // Both maps are already cleared when this runs, so a JMSException here still leaves them
        // empty.
        try {
			tcon.stop();
			tcon.close();
			tsession.close();
		} catch (JMSException ex) {
			throw new TransportException(ex);
		}
	}

	public boolean isValid()
	{
		// True until terminate(), and false once run() has set thread to null.
		return enabled && thread != null;
	}

	public MapMessage createJMSMapMessage()
		throws JMSException
	{
		// Messages are created on the session that is current at the time of the call.
		return tsession.createMapMessage();
	}

	public TextMessage createJMSTextMessage()
		throws JMSException
	{
		return tsession.createTextMessage();
	}

	/**
	 * Not supported by JMS; does nothing.
	 */
	public void publish(String topic, Node message)
		throws TransportException
	{
	}

	/**
	 * Publishes a JMS message to the specified topic.
	 */
	public void publish(String topicName, Message message)
		throws TransportException
	{
		// A null topic or message is ignored without error.
		if (topicName == null || message == null) {
			return;
		}
		try {
			// publish
			TopicPublisher publisher = (TopicPublisher) publisherMap.get(topicName);
			if (publisher == null) {
				Topic topic = null;
				try {
					topic = (Topic) initialContext.lookup(topicName);
				} catch (NamingException ne) {
					try {
						topic = tsession.createTopic(topicName);
						// Unlike the subscription path, a failure to bind here is rethrown.
						initialContext.bind(topicName, topic);
					} catch (Exception ex) {						
						throw new TransportException(ex);
					}
				}
				publisher = tsession.createPublisher(topic);
				publisherMap.put(topicName, publisher);
			}
			// After any publish failure, connect() runs, but it reconnects only if the exception
			// listener has marked the connection lost. The publisher is then recreated and
			// re-cached before a single retry.
			try {
				publisher.publish(message);
			} catch (Exception ex) {
				// Reconnect and try again
				connect();
				Topic topic = null;
				try {
					topic = (Topic) initialContext.lookup(topicName);
				} catch (NamingException ne) {
					try {
						topic = tsession.createTopic(topicName);
						initialContext.bind(topicName, topic);
					} catch (Exception e) {						
						throw new TransportException(e);
					}
				}
				publisher = tsession.createPublisher(topic);
				publisherMap.put(topicName, publisher);

				// publish
				try {
					publisher.publish(message);
				} catch (Exception ex2) {
					throw new TransportException(ex2);
				}
			}
		} catch (Exception ex) {
			throw new TransportException(ex);
		}
	}

	/**
	 * Converts XMapMessage to JMS MapMessage and publishes the converted
	 * message.
	 */
	public void publish(String topic, XMapMessage mapMessage)
		throws TransportException
	{
		// Nulls are rejected before conversion, so no map message is created for them.
		if (topic == null || mapMessage == null) {
			return;
		}
		try {
			Message jmsMessage = convertMessage(mapMessage, createJMSMapMessage());
			publish(topic, jmsMessage);
		} catch (Exception ex) {
			throw new TransportException(ex);
		}
	}

	/**
	 * Publishes the specified XMapMessage to the specified topic.
	 */
	public void publish(String topic, Object message)
        throws TransportException
	{
		// A JMS message, as the JMS adapters convert to, is published as it is. Any other message
		// that is not an XMapMessage fails the cast, and the resulting exception propagates.
		if (message instanceof Message) {
			publish(topic, (Message) message);
		} else {
			publish(topic, (XMapMessage) message);
		}
	}
	
	/**
	 * Creates a temporary topic that can be used for receiving reply messages. 
	 */
	public String createInboxTopic() throws TransportException
	{
		Topic tempTopic;
		try {
			// A JMS temporary topic lives only as long as its connection, so its name is
			// meaningless after a reconnect.
			tempTopic = tsession.createTemporaryTopic();
			return tempTopic.getTopicName();
		} catch (JMSException ex) {
			throw new TransportException(ex);
		}
	}

	/**
	 * Always returns null.
	 */
	public UserTransaction getUserTransaction()
	{
		return null;
	}

	public void removeInboxTopic(String inboxTopic) throws TransportException
	{
	}

    /**
     * Not supported by JMS; does nothing.
     */
    public void sendRequest(String topic, String replyTopic, Node message,
            ITransportMessageListener messageListener) throws TransportException
    {
    }

    /**
     * Not supported by JMS; does nothing.
     * @param topic
     * @param message
     * @param messageListener
     * @throws TransportException
     */
    public void sendRequest(String topic, Node message,
            ITransportMessageListener messageListener) throws TransportException
    {
    }

	/**
	 * Converts XMapMessage to JMS MapMessage and sets its correlation ID and
	 * reply topic.
	 * @param topic
	 * @param replyTopic
	 * @param message
	 * @param messageListener
	 * @throws TransportException
	 */
	public void sendRequest(String topic, String replyTopic, XMapMessage message,
            ITransportMessageListener messageListener) throws TransportException
	{
		try {
			Message jmsMessage = convertMessage(message, createJMSMapMessage());
			// Each call creates a new temporary topic just for its correlation ID, then deletes it.
			TemporaryTopic corrTopic = tsession.createTemporaryTopic();
			jmsMessage.setJMSCorrelationID(corrTopic.getTopicName());
			corrTopic.delete();
			Topic jmsTopic = tsession.createTopic(replyTopic);
			jmsMessage.setJMSReplyTo(jmsTopic);
		} catch (Exception ex) {
			throw new TransportException(ex);
		}
	}

    /**
     * Calls sendRequest(String, String, XMapMessage, ITransportMessageListener)
     * with an auto-created inbox topic.
     * @param topic
     * @param message
     * @param messageListener
     * @throws TransportException
     */
    public void sendRequest(String topic, XMapMessage message,
            ITransportMessageListener messageListener) throws TransportException
    {
        // Every call creates another temporary topic for the reply.
        this.sendRequest(topic, createInboxTopic(), message, messageListener);
    }
    
    /**
     * Not supported; does nothing.
     * 
     * @param topic
     * @param replyTopic
     * @param message
     * @param messageListener
     * @param outboxTopic
     * @throws TransportException
     */
    public void sendRequest(String topic, String replyTopic, Object message,
            ITransportMessageListener messageListener, String outboxTopic) 
    		throws TransportException
	{
    }
    
    /**
     * Calls sendRequest(String, String, Object, ITransportMessageListener, String)
     * with an auto-created inbox topic and a null outbox topic.
     * @param topic
     * @param message
     * @param messageListener
     * @throws TransportException
     */
    public void sendRequest(String topic, Object message,
            ITransportMessageListener messageListener) throws TransportException
    {
       this.sendRequest(topic, createInboxTopic(), message, messageListener, null);
    }
    
	/**
	 * Not supported; always returns null.
	 */
	public XMapMessage sendRequest(String topic, XMapMessage message, long timeoutInMiliSec)
			throws TransportException
	{
		return null;
	}

    /**
     * Not supported; always returns null.
     */
    public Object sendRequest(String topic, Object message, long timeoutInMilliSec, String outboxTopic)
            throws TransportException
    {
        return null;
    }


	/**
	 * Subscribes to receive messages from the specified topic.
	 */
	public void subscribe(String topic, ITransportMessageListener messageListener) throws TransportException
	{
		// Subscribe if this is the first subscription. Otherwise, there is
		// a subscription already. So no need to subscribe again. Note that
		// a channel can be subscribed only once.
		TopicSubscription sub = (TopicSubscription) subscriptionMap.get(topic);
		// A repeat subscription only raises the count, and its listener is not kept.
		if (sub != null) {
			sub.incrementSubscriptionCount();
			if (debug) {
				System.out.println("Subscribed (Virtual +" + sub.getSubscriptionCount() + "): " + topic);
			}
			return;
		}
		if (debug) {
			System.out.println("Subscribed (Real): " + topic);
		}
		// The subscription is added to the map only after it is built, so a failed subscribe
		// leaves nothing registered.
		sub = new TopicSubscription(topic, messageListener);
		sub.incrementSubscriptionCount();
		subscriptionMap.put(topic, sub);
	}

	/**
	 * Unsubscribes from the specified topic.
	 */
	public void unsubscribe(String topic) throws TransportException
	{
		// Unsubscribe only if the current subscription is the last one.
		TopicSubscription sub = (TopicSubscription) subscriptionMap.get(topic);
		if (sub == null) {
			return;
		}
		sub.decrementSubscriptionCount();
		// The map entry is removed before destroy(), so the topic is unregistered even if closing
		// the subscriber fails.
		if (sub.getSubscriptionCount() <= 0) {
			subscriptionMap.remove(topic);
			sub.destroy();
		}
		if (debug) {
			if (sub.getSubscriptionCount() > 0) {
				System.out.println("Unsubscribed (Virtual +" + sub.getSubscriptionCount() + "): " + topic);
			} else {
				System.out.println("Unsubscribed (Real): " + topic);
			}
		}
	}

	/**
	 * Connects to the JMS server if the connection is lost.
	 * @throws TransportException
	 */
	private synchronized void connect()
		throws TransportException
	{
		// Does nothing while the connection is considered healthy, or after terminate(), so
		// callers may invoke it freely.
		if (connectionLost == false || !enabled) {
			return;
		}
		try {
			// Stopping and closing the old connection and its session, with errors ignored, lets a
			// partly failed connection be replaced.
			if (tcon != null) {
				// This is in case connection only lost partially.
				// i.e., some streams and objects are still alive.
                try {
                    tcon.stop();
                } catch (JMSException ex) {
                    // ignore
                }
                try {
                    tsession.close();
                } catch (JMSException ex) {
                    // ignore
                }
                try {
                    tcon.close();
                } catch (JMSException ex) {
                    // ignore
                }
			}
			// Without an adapter the initial context given to the constructor is used
			if (adapter != null) {
				try {
					initialContext = adapter.createInitialContext();
				} catch (NamingException ex) {
					throw new TransportException(ex);				
				}
			}
			// The factory is looked up again on every reconnect, through the possibly new context.
			tconFactory = (TopicConnectionFactory) initialContext.lookup(factoryClassName);
			tcon = tconFactory.createTopicConnection();
			// On a connection failure, the listener marks the connection lost and starts the
			// reconnect timer.
			tcon.setExceptionListener(new ExceptionListener()
			{
				public void onException(JMSException ex)
				{
					tcon_onException(ex);
				}
			});
			tsession = tcon.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
			Object subs[] = subscriptionMap.values().toArray();
			for (int i = 0; i < subs.length; i++) {
				TopicSubscription s = (TopicSubscription) subs[i];
				s.subscriber = tsession.createSubscriber(s.topic);
				s.subscriber.setMessageListener(s);
			}
			tcon.start();
			// The flag is cleared only after start() succeeds, so any failure leaves it true and
			// the next connect() tries again.
			connectionLost = false;
		} catch (Exception ex) {
			throw new TransportException(ex);				
		}
	}

	/**
	 * Called when JMS connection lost.
	 */
	private void tcon_onException(JMSException ex)
	{
		if (debug) {
			System.out.println("\nJMS server down. " + ex.getMessage());
			System.out.println("Reconnecting...");
		}
		// The flag is set before the timer starts, so publish or subscribe calls made in between
		// also attempt to reconnect.
		connectionLost = true;
		
		// Start reconnect timer
		if (timer == null || timer.isAlive() == false) {
			timer = new Timer();
			timer.setDelay(TIMER_INTERVAL);
			timer.addTimerListener(new ITimerListener()
			{
				public void timeoutReceived(TimerEvent e)
				{
					timer_timeoutReceived(e);
				}
			});
			timer.start();
		}
	}

	/**
	 * Called when timer expires. Try to reconnect.
	 */
	private void timer_timeoutReceived(TimerEvent e)
	{
		try {
			if (debug) {
				System.out.println("Connecting...");
			}
			connect();
			// The timer is terminated only after connect() succeeds. A failure leaves it running.
			timer.terminate();
			if (debug) {
				System.out.println("Connected.");
			}
		} catch (TransportException ex) {
			// This message is printed even when debug is off.
			System.out.println("Connection failed. " + ex.getMessage());
		}
	}
}
