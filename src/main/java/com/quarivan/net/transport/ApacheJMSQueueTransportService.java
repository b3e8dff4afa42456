package com.quarivan.net.transport;

import com.quarivan.message.MRL;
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

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueReceiver;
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

import org.apache.activemq.ActiveMQConnectionFactory;
import org.w3c.dom.Node;

/**
 * ApacheQueueTransportService provides the transport connection to the JMS
 * server. It is a low level interface through which the transport level
 * messages are transported. Special care is needed to propertly use all
 * subscription calls. For example, if you call getQueueBrowser() then you must
 * call unsubscribe() on that topic to ensure the resources are cleared.
 * Otherwise, a resource leakage may occur.
 * 
 * @see JMSQueueTransportService
 */
public class ApacheJMSQueueTransportService extends JMSQueueTransportService
      implements ITransportService, Runnable
{
   // Enable debugging
   private boolean debug = false;

   // Milliseconds. Delay of the reconnect timer after the connection is lost
   private final static int TIMER_INTERVAL = 10000;

   protected ConnectionFactory connectionFactory;
   protected Connection connection;
   protected Session session;
   /**
    * Session of the synchronous consumers and requestors: a session whose consumers have
    * listeners can't also receive synchronously.
    */
   protected Session receiveSession;
   /**
    * Maps each topic name to its single QueueSubscription. The entries hold consumers of the
    * current session.
    */
   private HashMap subscriptionMap = new HashMap(5, 0.75f);
   private HashMap senderMap = new HashMap(4, 0.8f);
   /**
    * Inbox name to TemporaryQueue, or to TempQueueRequestor once a request has used that inbox.
    */
   private HashMap inboxTopicMap = new HashMap(10, 0.8f);
   /**
    * Outbox name to Queue, or to MessageProducer after the first send through that outbox.
    */
   private HashMap outboxTopicMap = new HashMap(30, 0.8f);
   private boolean connectionLost = true;

   private Timer timer = new Timer();
   private boolean enabled = true;
   private Thread thread = null;

   protected JMSQueueAdapter adapter;
   private String factoryClassName;
   private int sessionAcknowledgeMode;
   protected InitialContext initialContext;
   private String transactionName = null;
   /**
    * 1 is DeliveryMode.NON_PERSISTENT in JMS.
    */
   private int deliveryMode = 1;
   /**
    * JMS priorities range from 0 to 9.
    */
   private int priority = 5;
   private String messageSelector = null;
   /**
    * In milliseconds. 100000000000000 ms is 10^11 seconds, about 3170 years.
    */
   private long timeToLive = 100000000000000L;
   private String url;

   /**
    * Constructs ApacheQueueTransportService.
    */
   public ApacheJMSQueueTransportService()
   {
   }

   /**
    * Constructs an ApacheQueueTransportService with the specified parameters.
    * 
    * @param adapter JMSQueueAdapter instance
    * @param mrl JMSQueueAdapter MRL
    * @param factoryClassName Connecton factory class name
    * @param sessionAcknowledgeMode Session acknowledge mode
    * @param transactionName App server transaction name. Specify null
    *           for no app server transactions.
    * @param deliveryMode DeliveryMode.PERSISTENT or DeliveryMode.NON_PERSISTENT
    * @param priority Message priority (0 - 9)
    * @param messageSelector Message selector for selective message consumption.
    * @param timeToLive Time to live in milliseconds.
    * @throws TransportException Thrown if unable to establish connection.
    */
   public ApacheJMSQueueTransportService(JMSQueueAdapter adapter, MRL mrl,
         String factoryClassName, int sessionAcknowledgeMode,
         String transactionName, int deliveryMode, int priority,
         String messageSelector, long timeToLive)
         throws TransportException
   {
      this.adapter = adapter;
      this.factoryClassName = factoryClassName;
      this.sessionAcknowledgeMode = sessionAcknowledgeMode;
      this.transactionName = transactionName;
      this.deliveryMode = deliveryMode;
      this.priority = priority;
      this.messageSelector = messageSelector;
      this.timeToLive = timeToLive;
      // The MRL root locator is used as the ActiveMQ broker URL in connect().
      url = mrl.getRootLocator();
      // Connecting here makes a failed connection throw from the constructor.
      connect();
      thread = new Thread(this);
      thread.setDaemon(true);
      thread.setName(StringManipulator.getShortClassName(this.getClass().getName()));
      thread.start();
   }

   /**
    * Connects to the JMS server.
    */
   @Override
   protected void connect() throws TransportException
   {
      // Returns without reconnecting unless connectionLost is true. The field starts true so the
      // first call from the constructor connects, and the exception listener sets it true again.
      if (connectionLost == false) {
         return;
      }
      // Producers and temporary queues belong to the session being replaced, so the cached entries
      // are dropped before a new session exists. Subscriptions are recreated on the new sessions
      // below.
      senderMap.clear();
      outboxTopicMap.clear();
      inboxTopicMap.clear();
      try {
         connectionFactory = new ActiveMQConnectionFactory(url);
         initialContext = adapter.createInitialContext();
         if (connection != null) {
            try {
               connection.close();
            } catch (JMSException ex) {
               // The replaced connection is no longer usable.
            }
         }
         connection = connectionFactory.createConnection();
         connection.start();
         // A single non-transacted session is shared by every producer, consumer and browser in
         // this class.
         session = connection.createSession(false, sessionAcknowledgeMode);
         receiveSession = connection.createSession(false, sessionAcknowledgeMode);
         // Each entry is replaced in place, so a failed attempt leaves the rest for the next one.
         Object[] oldSubscriptions = subscriptionMap.values().toArray();
         for (int i = 0; i < oldSubscriptions.length; i++) {
            QueueSubscription old = (QueueSubscription) oldSubscriptions[i];
            if (old.messageListener != null) {
               QueueSubscription subscription = new QueueSubscription(old.topic, old.replyTopic,
                     old.messageListener);
               subscription.subscriptionCount = old.subscriptionCount;
               subscriptionMap.put(old.topic, subscription);
            } else {
               subscriptionMap.remove(old.topic);
            }
         }
         // A broker failure reported here starts the reconnect timer rather than throwing to any
         // caller.
         connection.setExceptionListener(new ExceptionListener() {
            public void onException(JMSException ex)
            {
               queueConnection_onException(ex);
            }
         });
         connectionLost = false;
      } catch (NamingException ex) {
         throw new TransportException(ex, ex.getExplanation());
      } catch (JMSException ex) {
         throw new TransportException(ex, ex.getErrorCode());
      }
   }

   /**
    * Runs this transport instance.
    */
   @Override
   public synchronized void run()
   {
      // wait() releases this monitor, so terminate(), which is also synchronized, can enter, clear
      // enabled and notify. An interrupt only prints a trace and then waits again.
      while (enabled) {
         try {
            this.wait();
         } catch (InterruptedException ex) {
            ex.printStackTrace();
         }
      }
      thread.interrupt();
      thread = null;
   }

   /**
    * Terminates all transports and releases the resources held by this
    * instance.
    * 
    * @exception TransportException Thrown if unable to close the transports.
    */
   @Override
   public synchronized void terminate() throws TransportException
   {
      // enabled is cleared before notifyAll(), so the wait loop in run() sees false when it wakes
      // and exits.
      enabled = false;
      notifyAll();
      
      Set keySet = subscriptionMap.keySet();
      // The keys are copied to an array first, so removing entries inside the loop cannot
      // invalidate an iterator over the map.
      String topics[] = (String[]) keySet.toArray(new String[0]);
      for (int i = 0; i < topics.length; i++) {
         QueueSubscription subscription = (QueueSubscription) subscriptionMap
               .get(topics[i]);
         if (subscription != null) {
            subscriptionMap.remove(topics[i]);
            // Closes the consumer and browser no matter how many virtual subscribers remain.
            subscription.destroy();
         }
      }
      
      try {
         // technically not required; but need to prevent waiting
         // when stopping server while messages are being received
         connection.stop();

         // Closing the connection in JMS also closes its sessions.
         connection.close();
         session.close();
      } catch (JMSException ex) {
         throw new TransportException(ex, ex.getErrorCode());
      }
   }

   /**
    * Returns true if the transport connection is valid.
    */
   @Override
   public boolean isValid()
   {
      // Requires both enabled and a non-null thread. terminate() clears enabled.
      return enabled && thread != null;
   }

   /**
    * Creates a unique inbox topic.
    * @exception TransportException Thrown if unable to create the inbox.
    */
   @Override
   public String createInboxTopic() throws TransportException
   {
      try {
         TemporaryQueue tempQueue = session.createTemporaryQueue();
         System.out.println("**** Creation: tempQueue = "
               + tempQueue.getQueueName());
         // Stored under the provider-assigned queue name, which is the name callers pass back as
         // inboxTopic.
         inboxTopicMap.put(tempQueue.getQueueName(), tempQueue);
         return tempQueue.getQueueName();
      } catch (JMSException ex) {
         throw new TransportException(ex, ex.getErrorCode());
      }
   }

   /**
    * Removes the specified inbox topic.
    * @param inboxTopic Inbox topic to remove
    * @exception TransportException Thrown if unable to remove the inbox.
    */
   @Override
   public void removeInboxTopic(String inboxTopic) throws TransportException
   {
      // The value is a TemporaryQueue until the inbox's first request, and a TempQueueRequestor
      // afterwards. An unknown name is ignored.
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
            // Closing the requestor also closes its producer and consumer and deletes its
            // temporary queue.
            TempQueueRequestor requestor = (TempQueueRequestor) obj;
            try {
               requestor.close();
            } catch (JMSException ex) {
               throw new TransportException(ex, ex.getErrorCode());
            }
         }
      }
   }

   /**
    * Creates a JMS MapMessage using the underlying service. A MapMessage
    * contains a set of name-value pairs in which values are Java primitive
    * values with String names.
    * 
    * @exception JMSException
    */
   @Override
   public MapMessage createJMSMapMessage() throws JMSException
   {
      return session.createMapMessage();
   }

   /**
    * Creates a JMS TextMessage using the underlying service. A TextMessage
    * contains a java.lang.String.
    * 
    * @exception JMSException
    */
   @Override
   public TextMessage createJMSTextMessage() throws JMSException
   {
      return session.createTextMessage();
   }

   /**
    * Does nothing. Node messages are not supported by this transport.
    * 
    * @param topic MOM topic name
    * @param message MOM message
    */
   @Override
   public void publish(String topic, Node message) throws TransportException
   {
   }

   /**
    * Publishes the message to the specified topic.
    * 
    * @param topic MOM topic name
    * @param message MOM message
    * @exception TransportException Thrown if unable to publish the message to
    *               the specified topic.
    */
   @Override
   public void publish(String topic, Message message) throws TransportException
   {
      // A null topic or message is dropped without an error.
      if (topic == null || message == null) {
         return;
      }
      try {
         // Producers are cached per topic and are cleared whenever connect() rebuilds the session.
         MessageProducer sender = (MessageProducer) senderMap.get(topic);
         if (sender == null) {
            Queue queue = lookupQueue(topic);
            sender = session.createProducer(queue);
            senderMap.put(topic, sender);
         }
         // Sends with the configured deliveryMode, priority and timeToLive, like the other send
         // paths.
         sender.send(message, deliveryMode, priority, timeToLive);
      } catch (JMSException ex) {
         throw new TransportException(ex, ex.getErrorCode());
      }
   }

   /**
    * Publishes the message to the specified topic.
    * 
    * @param topic MOM topic name
    * @param mapMessage MOM message. If null, this method returns immediately.
    * @exception TransportException Thrown if unable to publish the message to
    *               the specified topic.
    */
   @Override
   public void publish(String topic, XMapMessage mapMessage)
         throws TransportException
   {
      if (topic == null || mapMessage == null) {
         return;
      }
      try {
         Message jmsMessage = convertMessage(mapMessage,
               createJMSMapMessage());
         publish(topic, jmsMessage);
      } catch (JMSException ex) {
         throw new TransportException(ex, ex.getErrorCode());
      } catch (Exception ex) {
         throw new TransportException(ex);
      }
   }

   /**
    * Publishes the message to the specified topic.
    * 
    * @param topic MOM topic name
    * @param message MOM message. If null, this method does nothing.
    * @exception TransportException Thrown if unable to publish the message to
    *               the specified topic.
    */
   @Override
   public void publish(String topic, Object message) throws TransportException
   {
      // A JMS message is sent as it is. Any other object than an XMapMessage makes this cast throw
      // ClassCastException, and that exception is not wrapped in a TransportException.
      if (message instanceof Message) {
         publish(topic, (Message) message);
      } else {
         publish(topic, (XMapMessage) message);
      }
   }

   /**
    * Returns the UserTransaction instance used to manage transactions. Note
    * that if the server transaction name is not specified in the adapter
    * configuration, then it returns null.
    */
   @Override
   public UserTransaction getUserTransaction()
   {
      if (this.transactionName == null) {
         return null;
      }

      UserTransaction userTransaction = null;
      try {
         userTransaction = (UserTransaction) initialContext
               .lookup(transactionName);
      } catch (NamingException ex) {
         // A failed lookup is only printed, and null is returned, the same result as having no
         // transaction name.
         ex.printStackTrace();
      }
      return userTransaction;
   }

   /**
    * Does nothing. Node messages are not supported by this transport.
    * 
    * @param topic MOM topic name
    * @param replyTopic MOM topic name to listen to for the reply message
    * @param message MOM message
    * @param listener ITransportMessageListener instance that contains the
    *           callback methods to be invoked upon message arrival
    */
   @Override
   public void sendRequest(String topic, String replyTopic, Node message,
         ITransportMessageListener listener) throws TransportException
   {
   }

   /**
    * Does nothing. Node messages are not supported by this transport.
    * 
    * @param topic MOM topic name
    * @param message MOM message
    * @param listener ITransportMessageListener instance that contains the
    *           callback methods to be invoked upon message arrival
    */
   @Override
   public void sendRequest(String topic, Node message,
         ITransportMessageListener listener) throws TransportException
   {
   }

   /**
    * Sends the request message with the reply topic as its reply address;
    * the replies arriving there go to the listener.
    * 
    * @param topic MOM topic name
    * @param replyTopic MOM topic name to listen to for the reply message
    * @param message MOM message
    * @param listener ITransportMessageListener instance that contains the
    *           callback methods to be invoked upon message arrival
    * @exception TransportException Thrown if unable to prepare the message.
    */
   @Override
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
    * Sends a request message to a topic and expects a reply at a newly
    * created inbox topic.
    * 
    * @param topic MOM topic name
    * @param message MOM message
    * @param listener ITransportMessageListener instance that contains the
    *           callback methods to be invoked upon message arrival
    * @exception TransportException Thrown if unable to publish the message to
    *               the specified topic.
    */
   @Override
   public void sendRequest(String topic, XMapMessage message,
         ITransportMessageListener listener) throws TransportException
   {
      // Each call creates a new temporary inbox, removed once the reply has reached the listener.
      sendRequest(topic, createInboxTopic(), message, new InboxReplyListener(listener));
   }

   /**
    * Sends or browses messages.
    * <ul>
    * <li>java.lang.String "browse" - browses the topic queue and passes the
    * enumeration of the current messages to the listener.</li>
    * <li>If an outbox topic is given, the message is sent to the queue
    * associated with that outbox topic.</li>
    * <li>With a reply topic and a listener, the message is sent as a request
    * whose replies on the reply topic go to the listener.</li>
    * <li>Otherwise the message is published to the topic.</li>
    * </ul>
    * 
    * @param topic Transport specific topic to send a message to.
    * @param replyTopic Reply topic passed to the listener.
    * @param message Message data to send. Must not be null.
    * @param listener Message callback listener to be notified when messages
    *           are browsed or replies arrive.
    * @param outboxTopic A previously registered outbox topic, or null.
    */
   @Override
   public void sendRequest(String topic, String replyTopic, Object message,
         ITransportMessageListener listener, String outboxTopic)
         throws TransportException
   {
      if (message == null) {
         throw new TransportException("The request message cannot be null.");
      } else if (message instanceof String) {
         // Only the exact string "browse" does anything. Any other String message returns
         // silently.
         if (message.toString().equals("browse")) {
            try {
               QueueSubscription subscription = (QueueSubscription) subscriptionMap
                     .get(topic);
               if (subscription == null) {
                  // This subscription is created only for browsing. Its consumer has no listener
                  // and is closed at once, so it consumes nothing; it is not cached, as a later
                  // receive needs an open one.
                  subscription = new QueueSubscription(topic, replyTopic, null);
                  subscription.consumer.close();
               }
               // getEnumeration() gives a fresh snapshot on each call. The browsed messages go to
               // this request's listener.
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
         } else {
            // Other string commands are ignored.
         }
      } else if (outboxTopic != null && outboxTopic.length() > 0) {
         // An outbox must first be registered by reply(), or by a reply's JMSReplyTo in the
         // four-argument sendRequest(). Otherwise delivery is refused.
         Object obj = outboxTopicMap.get(outboxTopic);
         if (obj == null) {
            throw new TransportException("The transport connection for the outbox topic "
                  + outboxTopic + " is undefined. Message delivery aborted.");
         }
         try {
            Message jmsMessage = toJMSMessage(message);
            MessageProducer sender = null;
            // The first send through an outbox replaces its Queue entry with a producer. Later
            // sends take the else branch and reuse that producer.
            if (obj instanceof Queue) {
               // Replace the queue with a producer for subsequent sends
               Queue queue = (Queue) obj;
               sender = session.createProducer(queue);
               outboxTopicMap.put(outboxTopic, sender);
            } else {
               sender = (MessageProducer) outboxTopicMap.get(outboxTopic);
            }
            // Like publish(), this send passes the configured deliveryMode, priority and
            // timeToLive explicitly.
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
         // Falls through to publish(String, Object), so the message must be an XMapMessage.
         this.publish(topic, message);
      }
   }

   /**
    * Sends the request with the reply queue as its JMSReplyTo and the reply topic as its
    * correlation ID. The replies arriving on the reply queue go to the listener.
    */
   private void request(String topic, String replyTopic, Message jmsMessage,
         ITransportMessageListener listener) throws TransportException, JMSException
   {
      if (subscriptionMap.get(replyTopic) == null) {
         subscriptionMap.put(replyTopic, new QueueSubscription(replyTopic, replyTopic, listener));
      }
      jmsMessage.setJMSReplyTo(lookupQueue(replyTopic));
      jmsMessage.setJMSCorrelationID(replyTopic);
      publish(topic, jmsMessage);
   }

   /**
    * Sends a request message to a topic and expects a reply at a newly
    * created inbox topic.
    * 
    * @param topic Transport specific topic
    * @param message MOM message
    * @param listener ITransportMessageListener instance that contains the
    *           callback methods to be invoked upon message arrival
    * @exception TransportException Thrown if unable to publish the message to
    *               the specified topic.
    * @see #sendRequest(String, String, Object, ITransportMessageListener,
    *      String)
    */
   @Override
   public void sendRequest(String topic, Object message,
         ITransportMessageListener listener) throws TransportException
   {
      // The new inbox is passed only as the replyTopic, which the browse path hands to the
      // listener. It is removed once the reply or the browsed messages have reached the listener.
      sendRequest(topic, createInboxTopic(), message, new InboxReplyListener(listener),
            (String) null);
   }

   /**
    * Sends a request message and waits for a reply to arrive. The reply
    * message must be a MapMessage.
    * 
    * @param topic Transport specific topic
    * @param message MOM message
    * @param timeoutInMilliSec Timeout value in millisecond. Specify 0 to wait
    *           until the next message arrives.
    * @return The converted reply message.
    * @exception TransportException Thrown if unable to publish the message to
    *               the specified topic.
    */
   @Override
   public XMapMessage sendRequest(String topic, XMapMessage message,
         long timeoutInMilliSec) throws TransportException
   {
      try {
         Queue queue = lookupQueue(topic);
         TempQueueRequestor queueRequestor = new TempQueueRequestor(receiveSession,
               queue);
         try {
            MapMessage msg = (MapMessage) convertMessage(message,
                  createJMSMapMessage());
            // A timeout of 0 or less blocks until a reply arrives. A positive timeout can return
            // null.
            Message reply = queueRequestor.request(msg, timeoutInMilliSec);
            if (reply == null) {
               return null;
            }
            // The reply must be a MapMessage. Any other type fails the cast and is wrapped as a
            // TransportException.
            return convertMessage((MapMessage) reply, new XMapMessage());
         } finally {
            queueRequestor.close();
         }
      } catch (JMSException ex) {
         throw new TransportException(ex, ex.getErrorCode());
      } catch (TransportException ex) {
         // Rethrown as is, so it is not wrapped a second time by the catch below.
         throw ex;
      } catch (Exception ex) {
         throw new TransportException(ex);
      }
   }

   /**
    * Publishes the message to the topic if it is non-null; otherwise receives
    * the next message from the topic queue.
    * 
    * @param topic Transport specific topic
    * @param message Message to publish, or null to receive.
    * @param messageType Message type
    * @param returnType Type of the returned message. 1 converts the received
    *           MapMessage to XMapMessage, 2 and 4 return null, any other
    *           value returns the JMS message as is.
    * @param timeoutInMilliSec Time to wait in millisecond. If zero or less it
    *           waits indefinitely.
    * @return The received message or null.
    * @exception TransportException Thrown if unable to send or receive.
    */
   @Override
   public Object execute(String topic, Object message, short messageType,
         short returnType, long timeoutInMilliSec) throws TransportException
   {
      // This subscription has no listener, so its consumer serves the synchronous receive() below.
      QueueSubscription subscription = (QueueSubscription) subscriptionMap
            .get(topic);
      if (subscription == null) {
         subscription = new QueueSubscription(topic);
         subscriptionMap.put(topic, subscription);
      }
      Object replyMessage = null;
      // With a non-null message the call only publishes and returns null. Receiving happens only
      // when message is null.
      if (message != null) {
         publish(topic, message);
      }
      Message reply = null;
      if (message == null) {
         try {
            // A timeout of 0 or less blocks indefinitely. A positive timeout returns null when
            // nothing arrives.
            if (timeoutInMilliSec <= 0) {
               reply = subscription.consumer.receive();
            } else {
               reply = subscription.consumer.receive(timeoutInMilliSec);
            }
            if (reply != null) {
               switch (returnType) {
               case 1:
                  if (reply instanceof MapMessage) {
                     replyMessage = convertMessage((MapMessage) reply,
                           new XMapMessage());
                     break;
                  }
                  // Return type 1 accepts only a MapMessage. Any other received type is reported
                  // as an error, and that message is not handed back.
                  throw new TransportException("The message received has the unsupported type: "
                        + reply.getClass().getName());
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

   /**
    * Sends a request and optionally waits for a reply to arrive.
    * <ul>
    * <li>If <code>message</code> is a non-string message, it is sent to the
    * topic queue and the reply is awaited on a temporary queue or on the
    * specified inbox topic.</li>
    * <li>If <code>message</code> is null, the next message is received from
    * the topic queue or from the specified inbox topic.</li>
    * <li>If <code>message</code> is the string "browse", the current messages
    * in the topic queue are returned in Message[].</li>
    * </ul>
    * 
    * @param topic Transport specific topic to send a message to.
    * @param message Message data to send, null to receive, or "browse".
    * @param timeoutInMilliSec Time to wait in millisecond. If zero it waits
    *           indefinitely.
    * @param inboxTopic A previously created inbox topic or null to use a
    *           temporary one.
    * @return The reply message, Message[] for browse, or null.
    */
   @Override
   public Object sendRequest(String topic, Object message, long timeoutInMilliSec, String inboxTopic)
         throws TransportException
   {
      Message reply = null;
      
      String outboxTopic = null;
      if (outboxTopic != null) {
         Queue queue = (Queue) outboxTopicMap.get(outboxTopic);
         if (queue != null) {
            if (message != null && !(message instanceof String)) {
               try {
                  OutboxQueue outboxQueue = new OutboxQueue(session, queue);
                  outboxQueue.send((Message) message, deliveryMode, priority,
                        timeToLive);
               } catch (JMSException ex) {
                  throw new TransportException(ex, ex.getErrorCode());
               }
            } else if (message instanceof String) {
            }
         }
      } else {

         QueueSubscription subscription = null;

         if (topic != null && topic.length() > 0 && (message == null || message instanceof String)) {
            subscription = (QueueSubscription) subscriptionMap.get(topic);
            if (subscription == null) {
               subscription = new QueueSubscription(topic);
               subscriptionMap.put(topic, subscription);
            }
         }

         
         if (message != null && !(message instanceof String)) {
            // Send and receive a message
            try {
               Queue queue = lookupQueue(topic);
               TempQueueRequestor queueRequestor;
               // Without a named inbox, each request uses its own temporary queue. The requestor
               // is closed after the reply, which deletes that queue.
               if (inboxTopic == null) {
                  queueRequestor = new TempQueueRequestor(receiveSession, queue);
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
                           + inboxTopic + " is undefined. The request aborted.");
                  }
                  Message msg = toJMSMessage(message);
                  // The first request on a named inbox swaps its TemporaryQueue for a requestor
                  // built on that same temporary queue. The inbox name therefore stays valid, and
                  // later receive-only calls with a null message can read from it.
                  if (obj instanceof TemporaryQueue) {
                     // First use of the inbox: replace it with a requestor
                     TemporaryQueue tempQueue = (TemporaryQueue) obj;
                     queueRequestor = new TempQueueRequestor(receiveSession, queue, tempQueue);
                     queueRequestor.setLongTermOutboxEnabled(true);
                     inboxTopicMap.put(inboxTopic, queueRequestor);
                  } else {
                     queueRequestor = (TempQueueRequestor) obj;
                  }
                  reply = queueRequestor.request(msg, timeoutInMilliSec);
               }
               // The replier's JMSReplyTo is registered under its queue name, so later calls can
               // send back to it through the outbox-topic form of sendRequest. A reply-to that is
               // not a Queue fails the cast and is wrapped as a TransportException.
               if (reply != null) {
                  Queue replyToQueue = (Queue) reply.getJMSReplyTo();
                  if (replyToQueue != null) {
                     // Register the reply-to queue as an outbox topic.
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
            // Listen to the inbox for a replied message.
            try {
               // A null inbox reads from the topic's own subscription consumer, which has no
               // listener.
               if (inboxTopic == null) {
                  // Specifying null for inbox will wait for the next message
                  // to arrive in the default subscribed queue.
                  if (timeoutInMilliSec <= 0) {
                     reply = subscription.consumer.receive();
                  } else {
                     reply = subscription.consumer.receive(timeoutInMilliSec);
                  }
               } else {
                  Object obj = inboxTopicMap.get(inboxTopic);
                  // An inbox that still holds a bare TemporaryQueue, because no request has gone
                  // through it yet, gives a null reply here. So does an unknown inbox name.
                  if (obj instanceof TempQueueRequestor) {
                     TempQueueRequestor queueRequestor = (TempQueueRequestor) obj;
                     System.out.println("Inbox = " + inboxTopic);
                     reply = queueRequestor.receive(timeoutInMilliSec);
                  }
               }
               if (reply != null) {
                  Queue replyToQueue = (Queue) reply.getJMSReplyTo();
                  // In JMS, reading a missing boolean property returns false. The reply-to queue
                  // is kept as an outbox only when the sender set isLongTermOutboxEnabled to true.
                  boolean permOutbox = reply.getBooleanProperty("isLongTermOutboxEnabled");
                  if (permOutbox && replyToQueue != null) {
                     // Register the reply-to queue as an outbox topic.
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

         } else if (message instanceof String && message.toString().equals("browse")) {
            // Browse the inbox
            try {
               QueueBrowser queueBrowser = subscription.getQueueBrowser();
               Enumeration enumeration = queueBrowser.getEnumeration();
               int count = 0;
               ArrayList messageList = new ArrayList();
               while (enumeration.hasMoreElements()) {
                  messageList.add(enumeration.nextElement());
               }
               // Browsing does not consume. The returned array is a snapshot, and the messages
               // stay on the queue.
               return (Message[]) messageList.toArray(new Message[0]);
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
    * Sends a reply message to the specified queue. If an outbox topic is
    * given, the queue is registered under that outbox topic.
    * 
    * @param queue Reply Queue
    * @param message message
    * @param outboxTopic Outbox topic associated with the queue; specify null
    *           to send only.
    */
   @Override
   public void reply(Queue queue, XMapMessage message, String outboxTopic)
      throws TransportException
   {
      // A null queue or message returns without sending anything.
      if (queue == null || message == null) {
         return;
      }
      try {
         Message jmsMessage = convertMessage(message, createJMSMapMessage());
         if (outboxTopic != null) {
           // The queue is registered before the send, so the outbox exists even if the send fails.
           outboxTopicMap.put(outboxTopic, queue);
         }
         MessageProducer producer = session.createProducer(queue);
         try {
            producer.send(jmsMessage);
         } finally {
            producer.close();
         }
      } catch (JMSException ex) {
         throw new TransportException(ex, ex.getErrorCode());
      } catch (Exception ex) {
         throw new TransportException(ex);
      } 
   }

   /**
    * Looks up the temporary queue of the outbox topic; no message is sent.
    */
   @Override
   public void sendMessage(XMapMessage message, String outboxTopic) throws TransportException
   {
      TemporaryQueue tempQueue = (TemporaryQueue) outboxTopicMap
            .get(outboxTopic);
   }

   /**
    * Subscribes to the specified queue name. All messages sent to the queue
    * are forwarded to the listener.
    * <p>
    * The first subscription to a queue sets up the callback listener.
    * Subsequent subscriptions to the same queue only increment a virtual
    * subscription count.
    */
   @Override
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
      // Later subscribers to the same queue share the first subscriber's listener. Their own
      // listener argument is ignored and only the count grows.
      if (subscription != null) {
         subscription.incrementSubscriptionCount();
         if (debug) {
            System.out.println("Subscribed (Virtual +"
                  + subscription.getSubscriptionCount() + "): " + topic);
         }
         return;
      } else {
         if (debug) {
            System.out.println("Subscribed (Real): " + topic);
         }
         subscription = new QueueSubscription(topic, listener);
         subscription.incrementSubscriptionCount();
         subscriptionMap.put(topic, subscription);
      }
   }

   /**
    * Unsubscribes the specified queue.
    */
   @Override
   public void unsubscribe(String topic) throws TransportException
   {
      QueueSubscription subscription = (QueueSubscription) subscriptionMap
            .get(topic);
      if (subscription == null) {
         // Ignore unsubscribe call. Under the following condition this
         // could happen.
         // The 1st thread opens a queue connection to subscribe to a
         // queue,
         // the 2nd thread unsubscribes the queue, and then the 1st
         // thread terminates which unsubscribes the queue again.
         return;
      }
      subscription.decrementSubscriptionCount();
      // For example, two subscribe() calls give a count of 2. The first unsubscribe() drops it to
      // 1 and keeps the consumer; the second drops it to 0, removes the entry and closes the
      // consumer.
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
    * JNDI is tried first. If the name is not bound, a queue is created on the session and bound,
    * so later lookups resolve through JNDI. A failed bind is ignored, and the next call simply
    * creates the queue by name again.
    */
   @Override
   protected Queue lookupQueue(String topic) throws TransportException
   {
      Queue queue = null;
      try {
         queue = (Queue) initialContext.lookup(topic);
      } catch (NamingException ne) {
         // Not bound yet; create the queue and bind it
         try {
            queue = session.createQueue(topic);
         } catch (JMSException ex) {
            throw new TransportException(ex);
         }
         try {
        	initialContext.bind(topic, queue);
         } catch (NamingException e) {
		 //ignore
         }
      }
      return queue;
   }

   /////////////////////////////////////////////////////////////////////////////
   // Inner Classes
   /////////////////////////////////////////////////////////////////////////////

   /**
    * QueueSubscription provides topic subscription and browser support. Each
    * topic to which an adapter subscribes has a QueueSubscription, which
    * creates a consumer for the topic queue at construction and listens to it
    * only if a message listener is given.
    */
   private class QueueSubscription implements MessageListener
   {
      String topic;
      String replyTopic;
      int subscriptionCount = 0;
      ITransportMessageListener messageListener;
      MessageConsumer consumer;
      private QueueBrowser queueBrowser;
      Queue queue;

      QueueSubscription(String topic) throws TransportException
      {
         this(topic, (ITransportMessageListener) null);
      }

      QueueSubscription(String topic,
            ITransportMessageListener messageListener)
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
         queue = lookupQueue(topic);
         try {
            // Every subscription's consumer uses the service-wide messageSelector.
            consumer = (messageListener == null ? receiveSession : session)
                  .createConsumer(queue, messageSelector);
            if (messageListener != null) {
               // Asynchronous delivery is set up only when a listener is given. Otherwise the
               // consumer serves the synchronous receive() calls in execute() and sendRequest().
               consumer.setMessageListener(this);
            }
         } catch (JMSException ex) {
            throw new TransportException(ex, ex.getErrorCode());
         }
      }

      /**
       * The count moves only for subscriptions that have a listener. A subscribe() with a null
       * listener therefore leaves the count at 0, and the first unsubscribe() destroys it.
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

      public void onMessage(Message msg)
      {
         // Runs on the provider's delivery thread, and only when a listener was given.
         messageListener.messageReceived(topic, replyTopic, msg);
      }

      public void browserMessageReceived(Enumeration enumeration)
      {
         messageListener.messageReceived(topic, replyTopic, enumeration);
      }

      /**
       * The browser is created lazily on the first browse and closed in destroy().
       */
      public QueueBrowser getQueueBrowser() throws TransportException
      {
         if (queueBrowser == null) {
            try {
               Queue queue = lookupQueue(topic);
               queueBrowser = session.createBrowser(queue);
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
            // The consumer is closed first. The browser exists only if a browse was done on this
            // subscription.
            consumer.close();
            if (queueBrowser != null) {
               queueBrowser.close();
            }
         } catch (JMSException ex) {
            throw new TransportException(ex);
         } catch (Exception ex) {
            throw new TransportException(ex);
         }
      }
   }

   
   /**
    * TempQueueRequestor sends requests to the destination queue and receives
    * the replies on a temporary queue to which this instance is listening.
    */
   private class TempQueueRequestor {

      private MessageProducer producer;
      private TemporaryQueue replyQueue;
      private MessageConsumer consumer;
      private boolean longTermOutboxEnabled = false;

      public TempQueueRequestor(Session session, Queue queue) throws JMSException {
         this(session, queue, null);
      }

      /**
       * A given temporary queue is reused, which lets a named inbox keep its name. A null one gets
       * a new temporary queue.
       */
      public TempQueueRequestor(Session session, Queue queue, TemporaryQueue tempQueue) throws JMSException {
         producer = session.createProducer(queue);
         if (tempQueue == null) {
            replyQueue = session.createTemporaryQueue();
         } else {
            replyQueue = tempQueue;
         }
         // The consumer on the reply queue exists before any request is sent through producer.
         consumer = session.createConsumer(replyQueue);
         
      }
      
      public Message request(Message message, long timeoutInMilliSec)
            throws JMSException {
         // Each request carries this requestor's temporary queue as JMSReplyTo, which is where the
         // replier sends its answer.
         message.setJMSReplyTo(replyQueue);
         if (longTermOutboxEnabled) {
            message.setBooleanProperty("isLongTermOutboxEnabled", true);
         }
         producer.send(message);
         
         if (timeoutInMilliSec <= 0) {
            return consumer.receive();
         } else {
            return consumer.receive(timeoutInMilliSec);
         }
      }
      
      /**
       * Receives without sending. This is used to poll an inbox that already has a requestor.
       */
      public Message receive(long timeoutInMilliSec) throws JMSException {
         if (timeoutInMilliSec <= 0) {
            return consumer.receive();
         } else {
            return consumer.receive(timeoutInMilliSec);
         }
      }

      public void close() throws JMSException {
         // A null replyQueue marks the requestor as closed, so a second close() does nothing.
         if (replyQueue != null) {
            producer.close();
            // JMS refuses to delete a temporary queue that still has consumers, so the consumer is
            // closed before delete().
            consumer.close();
            replyQueue.delete();
            replyQueue = null;
            producer = null;
            consumer = null;
         }
      }
      
      public void setLongTermOutboxEnabled(boolean enabled) {
    	  longTermOutboxEnabled = enabled;
      }
      
      public boolean isLongTermOutboxEnabled() {
    	  return longTermOutboxEnabled;
      }
   }

   /**
    * InboxQueue enables convenient method calls for sending and receiving
    * messages. It wraps a QueueSender and a QueueReceiver on the same queue.
    */
   public class InboxQueue {
      private QueueSender queueSender;
      private QueueReceiver queueReceiver;

      public InboxQueue(QueueSession queueSession, Queue queue) throws JMSException {
         queueSender = queueSession.createSender(queue);
         queueReceiver = queueSession.createReceiver(queue);
      }

      public void send(Message message, int deliveryMode, int priority, long timeToLive) 
            throws JMSException {
         queueSender.send(message, deliveryMode, priority, timeToLive);
      }

      public Message receive(long timeoutInMilliSec) throws JMSException {
         if (timeoutInMilliSec <= 0) {
            return queueReceiver.receive();
         } else {
            return queueReceiver.receive(timeoutInMilliSec);
         }
      }

      public void close() throws JMSException {
         // A null receiver marks the inbox as closed, so a second close() does nothing.
         if (queueReceiver != null) {
            queueSender.close();
            queueReceiver.close();
            queueSender = null;
            queueReceiver = null;
         }
      }
   }
   
   /**
    * OutboxQueue wraps a MessageProducer, created on the transport session,
    * for sending messages to a queue.
    */
   public class OutboxQueue {
      private MessageProducer producer;

      public OutboxQueue(Session queueSession, Queue queue) throws JMSException {
         producer = session.createProducer(queue);
      }

      public void send(Message message, int deliveryMode, int priority, long timeToLive)
         throws JMSException
      {
         // After close(), send() silently does nothing.
         if (producer != null) {
            producer.send(message, deliveryMode, priority, timeToLive);
         }
      }

      public void close() throws JMSException {
         if (producer != null) {
            producer.close();
            producer = null;
         }
      }
   }

   private void queueConnection_onException(JMSException ex)
   {
      if (debug) {
         System.out.println("\nJMS server down. " + ex.getMessage());
         System.out.println("Queue reconnecting...");
      }
      // Marks the connection as lost so that connect() will rebuild the factory, connection and
      // session.
      connectionLost = true;
      // Only one reconnect timer runs at a time. Further exceptions while it is alive just set
      // connectionLost again.
      if (timer == null || timer.isAlive() == false) {
         timer = new Timer();
         // The timer waits TIMER_INTERVAL, 10 seconds, before trying to reconnect.
         timer.setDelay(TIMER_INTERVAL);
         timer.addTimerListener(new ITimerListener() {
            @Override
            public void timeoutReceived(TimerEvent e)
            {
               timer_timeoutReceived(e);
            }
         });
         timer.start();
      }
   }

   private void timer_timeoutReceived(TimerEvent e)
   {
      try {
         if (debug) {
            System.out.println("Queue connecting...");
         }
         // If connect() throws, the timer is not terminated and stays alive. It is stopped only
         // after a successful connect().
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
