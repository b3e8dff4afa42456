package com.quarivan.net.transport;

import com.quarivan.message.XMapMessage;
import com.quarivan.services.message.adapters.JMSQueueAdapter;
import com.quarivan.util.ITimerListener;
import com.quarivan.util.StringManipulator;
import com.quarivan.util.Timer;
import com.quarivan.util.TimerEvent;
import com.sun.messaging.ConnectionFactory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;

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
import javax.jms.TemporaryQueue;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.UserTransaction;

import org.w3c.dom.Node;

/**
 * Sun JMS Queue Provider specific implementation of the Transport Service. This
 * class provides methods to create convert supported message objects, send and
 * receive messages. As an implementation of JMS, all message objects must be of
 * type XMapMessage (wrapper of Node objects), MapMessage, or TextMessage.
 */
public class SunJMSQueueTransportService extends JMSQueueTransportService
{
   /**
    * Gates the console tracing of subscriptions and reconnects.
    */
   private boolean debug = false;
   
   /**
    * Delay handed to the reconnect timer between connection attempts.
    */
   private static final int TIMER_INTERVAL = 10000;
   
   protected QueueConnectionFactory queueConnectionFactory;
   protected QueueConnection queueConnection;
   protected QueueSession queueSession;
        
   /**
    * QueueSubscription instances keyed by topic.
    */
   private HashMap subscriptionMap = new HashMap(5, 0.75f);
   /**
    * QueueSender per topic for publish(); emptied by connect().
    */
   private HashMap senderMap = new HashMap(4, 0.80f);
   /**
    * Values are TemporaryQueue until the first request through that inbox, then
    * TempQueueRequestor.
    */
   private HashMap inboxTopicMap = new HashMap(10, 0.80f);
   /**
    * Values are a reply Queue or, after the first outbox send through sendRequest(), a QueueSender
    * for it.
    */
   private HashMap outboxTopicMap = new HashMap(30, 0.80f);
   
   /**
    * connectionLost is set to true when the JMS server connection fails.
    * connect() does nothing unless it is true.
    */
   private boolean connectionLost = true;
   
   // Timer event
   private Timer timer = new Timer();
   
   /**
    * Cleared by terminate(); ends the run() loop.
    */
   private boolean enabled = true;
   private Thread thread = null;
   
   /**
    * JMSQueueAdapter object that provides environment info
    */
   protected JMSQueueAdapter adapter;
   
   /**
    * JMS server host name or IP address
    */
   private String host;
   
   /**
    * JMS server port number
    */
   private int port;
   
   /**
    * JMS connection factory class name
    */
   private String factoryClassName;
   
   /**
    * JMS acknowledge/transactin mode
    */
   private int sessionAcknowledgeMode;
   
   /**
    * JMS Context InititialContext for QueueConnectionFactory, Queue,
    * UserTransaction, etc.
    */
   protected InitialContext initialContext;
   
   /**
    * UserTransaction instance name defined in jndi.properties file
    */
   private String transactionName = null;
   
   /**
    * JMS message delivery mode
    */
   private int deliveryMode = 1;
   
   /**
    * JMS message priority level (0-9), 0 as the lowest priority, 9 as the
    * highest
    */
   private int priority = 5;
   
   /**
    * Message selector expression. It is a condition for filtering messages.
    */
   private String messageSelector = null;
   
   /**
    * Time to live for the published objects
    */
   private long timeToLive = 100000000000000L;
   
   /**
    * Constructs the TransportService with the given data transfer source. The
    * specified arguments may be ignored by Transport Service implementers if
    * they are not applicable.
    * 
    * @param adapter
    *           The server data transfer source that must be supplied by
    *           implementors
    * @param factoryClassName
    *           The factory class name used for creating Queue connections and
    *           JMS objects.
    * @param sessionAcknowledgeMode
    *           The session acknowledge mode, e.g.
    *           <TT>QueueSession.AUTO_ACKNOWLEDGE</TT>,
    *           <TT>QueueSession.CLIENT_ACKNOWLEDGE</TT> or
    *           <TT>QueueSession.DUPS_OK_ACKNOWLEDGE</TT>.
    * @param transactionName
    *           The UserTransaction JNDI name in jndi.properties file used for
    *           programmatically controlling the begin, commit, and rollback
    *           operations.
    * @param deliveryMode
    *           Message delivery mode, DeliveryMode.PERSISTENT<br>
    * DeliveryMode.NON_PERSISTENT
    * @param priority
    *           Message priority for the JMS server, ranging from 0 (the lowest
    *           priority) to 9 (the highest priority). The default value is 5.
    * @param messageSelector
    *           Message selection expression for subscribed JMS messages
    * @param timeToLive
    *           Time to live for the published object in the units of milli
    *           seconds
    * @param host
    *           The JMS server host name or IP address
    * @param port
    *           The JMS server port number
    * @throws TransportException
    *            Thrown if the Queue connectivity fails
    * @see QueueConnection
    */
   public SunJMSQueueTransportService(JMSQueueAdapter adapter, String factoryClassName, int sessionAcknowledgeMode, String transactionName, int deliveryMode, int priority, String messageSelector, long timeToLive, String host, int port) throws TransportException
   {
      this.adapter = adapter;
      this.factoryClassName = factoryClassName;
      this.sessionAcknowledgeMode = sessionAcknowledgeMode;
      this.transactionName = transactionName;
      this.deliveryMode = deliveryMode;
      this.priority = priority;
      this.messageSelector = messageSelector;
      this.timeToLive = timeToLive;
      this.host = host;
      this.port = port;
      
      // connect() runs after every field it reads (adapter, factoryClassName, host, port,
      // sessionAcknowledgeMode) has been assigned.
      connect();
      thread = new Thread(this);
      thread.setDaemon(true);
      thread.setName(StringManipulator.getShortClassName(this.getClass().getName()));
      thread.start();
   }
   
   /*
    * JMS Queue connection and session establishment code. This method is called
    * by the constructor and the reconnection timer thread.
    */
   protected void connect() throws TransportException
   {
      // The field starts true, so the constructor's call always connects; afterwards only the
      // exception listener sets it back to true.
      if (connectionLost == false)
      {
         return;
      }
      
      /*
       * Clear the sender, outbox and inbox maps. Their senders and temporary
       * queues belong to the previous session. Subscriptions are replaced once
       * the new session exists.
       */
      senderMap.clear();
      outboxTopicMap.clear();
      inboxTopicMap.clear();
            
      try
      {
         // The previous connection is closed before it is replaced.
         if (queueConnection != null)
         {
            try
            {
               queueConnection.close();
            }
            catch (JMSException closeEx)
            {
               // It is no longer usable.
            }
         }
         
         // Get the initial context by looking up the jndi.properties file
         initialContext = adapter.createInitialContext();
         
         // Lookup the QueueConnection factory, factoryClassName, and create a
         // QueueConnection.
         queueConnectionFactory = (QueueConnectionFactory) initialContext.lookup(factoryClassName);
         
         // Dynamically set host name and port number
         ((ConnectionFactory)queueConnectionFactory).setProperty("imqBrokerHostName", host);
         ((ConnectionFactory)queueConnectionFactory).setProperty("imqBrokerHostPort", String.valueOf(port));

         // Create QueueConnection and QueueSession
         queueConnection = queueConnectionFactory.createQueueConnection();
         // Host and port are set on the factory above before this connection is created, so it
         // uses them. The session is non-transacted and uses the acknowledge mode passed to the
         // constructor.
         queueSession = queueConnection.createQueueSession(false, sessionAcknowledgeMode);
         // Synchronous receivers and requestors get their own session (see JMSQueueTransportService).
         receiveSession = queueConnection.createQueueSession(false, sessionAcknowledgeMode);
         // Receivers belong to the previous session: listener subscriptions are recreated on the
         // new one with their counts, and the others are dropped.
         QueueSubscription previous[] = (QueueSubscription[]) subscriptionMap.values().toArray(new QueueSubscription[0]);
         for (int i = 0; i < previous.length; i++)
         {
            if (previous[i].messageListener != null)
            {
               QueueSubscription sub = new QueueSubscription(previous[i].topic, previous[i].replyTopic, previous[i].messageListener);
               sub.subscriptionCount = previous[i].subscriptionCount;
               subscriptionMap.put(previous[i].topic, sub);
            }
            else
            {
               subscriptionMap.remove(previous[i].topic);
            }
         }
         
         // Start QueueConnection to enable message receiving and listener
         // notifications.
         queueConnection.start();
         
         // Add the queue connection exception listener for detecting JMS server
         // connection problems.
         queueConnection.setExceptionListener(new ExceptionListener()
            {
               public void onException(JMSException ex)
               {
                  // Connection failures are routed to queueConnection_onException(), which starts
                  // the reconnect timer.
                  queueConnection_onException(ex);
               }
            });
         connectionLost = false;
      }
      catch (NamingException ex)
      {
         // The exception's explanation becomes the message of the TransportException.
         throw new TransportException(ex, ex.getExplanation());
      }
      catch (JMSException ex)
      {
         if (queueConnection != null)
         {
            try
            {
               queueConnection.close();
            }
            catch (JMSException closeEx)
            {
               // The original failure is reported below.
            }
         }
         throw new TransportException(ex, ex.getErrorCode());
      }
   }
   
   /**
    * Waits until terminate() is called.
    */
   public synchronized void run()
   {
      // Runs until terminate() clears enabled and calls notifyAll(); both methods hold this
      // object's monitor, so the wakeup cannot slip in between the check and wait().
      while (enabled)
      {
         try
         {
            wait();
         }
         catch (InterruptedException ex)
         {
            // If interrupted, we still continue with the loop
            ex.printStackTrace();
         }
      }
      thread.interrupt();
      thread = null;
   }
   
   /*
    * Terminates the transport service. To restart, the factory needs to be
    * called again.
    */
   public synchronized void terminate() throws TransportException
   {
      // enabled is cleared before notifyAll() so the waiting run() loop sees false when it wakes
      // and exits.
      enabled = false;
      notifyAll();
      
      // Remove all subscriptions
      Set keySet = subscriptionMap.keySet();
      // The keys are copied into an array first so entries can be removed from subscriptionMap
      // inside the loop without invalidating a live key-set iterator.
      String keyList[] = (String[]) keySet.toArray(new String[0]);
      for (int i = 0; i < keyList.length; i++)
      {
         QueueSubscription sub = (QueueSubscription) subscriptionMap.get(keyList[i]);
         if (sub != null)
         {
            // The entry is removed before destroy(), so if destroy() throws, that subscription is
            // already gone from the map and the loop stops, leaving the remaining subscriptions
            // and the connection as they are.
            subscriptionMap.remove(keyList[i]);
            sub.destroy();
         }
      }
      
      // Terminate queue connection and session
      try
      {
         // Closing a JMS connection also closes its sessions, so the following session close has
         // no further effect.
         queueConnection.stop();
         queueConnection.close();
         queueSession.close();
      }
      catch (JMSException ex)
      {
         throw new TransportException(ex, ex.getErrorCode());
      }
   }
   
   /*
    * Returns true if the TransportService is enabled and its thread is set.
    */
   public boolean isValid()
   {
      // Both conditions must hold: terminate() clears enabled, and run() clears thread when it
      // ends.
      return enabled && thread != null;
   }
   
   ///////////////////////////////////////////////////////////////////////
   // Create Methods for XMapMessage, MapMessage, and TextMessage
   ///////////////////////////////////////////////////////////////////////

   public String createInboxTopic() throws TransportException
   {
      try
      {
         // The provider-assigned queue name is the key callers use later with removeInboxTopic()
         // and sendRequest(..., inboxTopicName).
         TemporaryQueue queue = queueSession.createTemporaryQueue();
         inboxTopicMap.put(queue.getQueueName(), queue);
         return queue.getQueueName();
      }
      catch (JMSException ex)
      {
         throw new TransportException(ex, ex.getErrorCode());
      }
   }
   
   public void removeInboxTopic(String inboxTopic) throws TransportException
   {
      // The value is either the original TemporaryQueue or the TempQueueRequestor that replaced it
      // on first use; unknown names are ignored. The entry is removed before cleanup, so a failing
      // delete or close still leaves it unregistered.
      Object obj = inboxTopicMap.remove(inboxTopic);
      if (obj != null)
      {
         if (obj instanceof TemporaryQueue)
         {
            TemporaryQueue queue = (TemporaryQueue)obj;
            try
            {
               queue.delete();
            }
            catch (JMSException ex)
            {
               throw new TransportException(ex, ex.getErrorCode());
            }
         }
         else
         {
            TempQueueRequestor queueRequestor = (TempQueueRequestor)obj;
            try
            {
               queueRequestor.close();
            }
            catch (JMSException ex)
            {
               throw new TransportException(ex, ex.getErrorCode());
            }
         }
      }                  
   }

   /*
    * Returns a JMS MapMessage.
    */
   public MapMessage createJMSMapMessage() throws JMSException
   {
      return queueSession.createMapMessage();
   }

   /*
    * Returns a JMS TextMessage.
    */
   public TextMessage createJMSTextMessage() throws JMSException
   {
      return queueSession.createTextMessage();
   }

   ///////////////////////////////////////////////////////////////////////
   // publish()
   ///////////////////////////////////////////////////////////////////////

   
   public void publish(String topic, Node message) throws TransportException
   {
      // Not Supported
   }

   public void publish(String topic, Message message) throws TransportException
   {
      // A null topic or message is ignored silently instead of raising an error.
      if (topic == null || message == null)
      {
         return;
      }
      try
      {
         // Senders are cached per topic for the current session; connect() clears the cache
         // because they belong to the old session.
         QueueSender sender = (QueueSender)senderMap.get(topic);
         if (sender == null) {
            Queue queue = lookupQueue(topic);
            sender = queueSession.createSender(queue);
            senderMap.put(topic, sender);
         }
         // Sends with the configured deliveryMode, priority and timeToLive, like the other send
         // paths.
         sender.send(message, deliveryMode, priority, timeToLive);
      }
      catch (JMSException ex)
      {
         throw new TransportException(ex, ex.getErrorCode());
      }     
   }

   public void publish(String topic, XMapMessage mapMessage) throws TransportException
   {
      if (topic == null || mapMessage == null)
      {
         return;
      }
      try
      {
         // The XMapMessage is copied into a new MapMessage from the current session before
         // sending.
         Message message = convertMessage(mapMessage, createJMSMapMessage());
         publish(topic, message);
      }
      catch (JMSException ex)
      {
         throw new TransportException(ex, ex.getErrorCode());
      }
      catch (Exception ex)
      {
         throw new TransportException(ex);
      }
   }

   public void publish(String topic, Object message) throws TransportException
   {
      // Any caller whose message is typed as Object lands here. A JMS message is sent as it is;
      // anything else must be an XMapMessage, or a ClassCastException is thrown.
      if (message instanceof Message) {
         publish(topic, (Message) message);
      } else {
         publish(topic, (XMapMessage) message);
      }
   }
   
   ///////////////////////////////////////////////////////////////////////
   // TBD: Add support for the following methods
   ///////////////////////////////////////////////////////////////////////
   
   /**
    * Returns the transaction object to be used for commit and roll back.
    * Use this method to obtain a transaction object, begin transaction, and
    * commit.
    */
   public UserTransaction getUserTransaction()
   {
      // No configured transaction name means no UserTransaction; a failed lookup also yields null
      // after printing the error.
      if (transactionName == null)
      {
         return null;
      }
      UserTransaction userTransaction = null;
      try
      {
         userTransaction = (UserTransaction) initialContext.lookup(transactionName);
      }
      catch (NamingException ex)
      {
         ex.printStackTrace();
      }
      return userTransaction;
   }
   
   public void sendRequest(String topic, String replyTopic, Node message, ITransportMessageListener receiver) throws TransportException
   {
      // Not Supported
   }

   public void sendRequest(String topic, Node message, ITransportMessageListener receiver) throws TransportException
   {
      // Not Supported
   }

   public void sendRequest(String topic, String replyTopic, XMapMessage message, ITransportMessageListener receiver) throws TransportException
   {
      try
      {
         request(topic, replyTopic, convertMessage(message, createJMSMapMessage()), receiver);
      }
      catch (JMSException ex)
      {
         throw new TransportException(ex, ex.getErrorCode());
      }
      catch (Exception ex)
      {
         throw new TransportException(ex);
      }
   }

   public void sendRequest(String topic, XMapMessage message, ITransportMessageListener receiver) throws TransportException
   {
      sendRequest(topic, createInboxTopic(), message, new InboxReplyListener(receiver));
   }

   /**
    * Sends the specified message. A "browse" string request passes the
    * messages currently in the queue to the specified receiver.
    * 
    * @param topic
    *           Topic name.
    * @param replyTopic
    *           Topic name for receiving a reply for the published message.
    * @param message
    *           The message object to be published.
    * @param receiver
    *           The receiver to be called when messages are received.
    * @param outboxTopic
    *           The outbox topic whose queue or sender is used to deliver the
    *           message. If null or empty, the message is published to the
    *           topic.
    * @throws TransportException
    *            Thrown if the message is null or delivery fails.
    */

   // TODO - Clarify the purpose of thhis method.
   public void sendRequest2(String topic, String replyTopic, Object message, ITransportMessageListener receiver, String outboxTopic) throws TransportException
   {
      if (message == null)
      {
         throw new TransportException("The request message cannot be null.");
      }
      if (message instanceof String)
      {
         if (message.toString().equals("browse"))
         {
            try
            {
               QueueSubscription sub = (QueueSubscription) subscriptionMap.get(topic);
               if (sub == null)
               {
                  // The subscription is built with the receiver, then its receiver is detached and
                  // closed, so it no longer consumes messages. It is used only for its browser and
                  // for handing the browse result to the listener, and is not cached, as a later
                  // receive needs an open receiver.
                  sub = new QueueSubscription(topic, replyTopic, receiver);
                  sub.queueReceiver.setMessageListener(null);
                  sub.queueReceiver.close();
               }
               QueueBrowser qb = sub.getQueueBrowser();
               Enumeration enumeration = qb.getEnumeration();
               // An existing subscription for the topic is reused as it is, so the enumeration
               // goes to that subscription's listener and replyTopic, not to the receiver passed
               // in here.
               sub.browserMessageReceived(enumeration);
               if (subscriptionMap.get(topic) != sub)
               {
                  qb.close();
               }
            }
            catch (JMSException ex)
            {
               throw new TransportException(ex, ex.getErrorCode());
            }
            catch (Exception ex)
            {
               throw new TransportException(ex);
            }
         }
      }
      else if (outboxTopic != null && outboxTopic.length() > 0)
      {
         Object obj = outboxTopicMap.get(outboxTopic);
         if (obj == null)
         {
            throw new TransportException("The transport connection for the outbox topic " + outboxTopic + " is undefined. Message delivery aborted.");
         }

         try
         {
            Message jmsMessage = toJMSMessage(message);

            QueueSender queueSender = null;
            if (obj instanceof Queue)
            {
               Queue queue = (Queue) obj;
               queueSender = queueSession.createSender(queue);
               outboxTopicMap.put(outboxTopic, queueSender);
            }
            else
            {
               queueSender = (QueueSender) outboxTopicMap.get(outboxTopic);
            }
            queueSender.send(jmsMessage, deliveryMode, priority, timeToLive);
         }
         catch (JMSException ex)
         {
            throw new TransportException(ex, ex.getErrorCode());
         }
         catch (Exception ex)
         {
            throw new TransportException(ex);
         }
      }
      else
      {
         publish(topic, message);
      }
   }

   public void sendRequest(String topic, String replyTopic, Object message, ITransportMessageListener receiver, String outboxTopic) throws TransportException
   {
      if (message == null)
      {
         throw new TransportException("The request message cannot be null.");
      }
      if (message instanceof String)
      {
         if (message.toString().equals("browse"))
         {
            try
            {
               QueueSubscription sub = (QueueSubscription) subscriptionMap.get(topic);
               if (sub == null)
               {
                  // A receiver without a listener is closed right away so browsing never consumes
                  // messages from the queue. It is not cached, as a later receive needs an open one.
                  sub = new QueueSubscription(topic, replyTopic, null);
                  sub.queueReceiver.close();
               }
               QueueBrowser qb = sub.getQueueBrowser();
               Enumeration enumeration = qb.getEnumeration();
               // The browsed messages go to this request's receiver.
               receiver.messageReceived(topic, replyTopic, enumeration);
               // A browser opened for an uncached subscription is closed once the receiver has
               // the messages.
               if (subscriptionMap.get(topic) != sub)
               {
                  qb.close();
               }
            }
            catch (JMSException ex)
            {
               throw new TransportException(ex, ex.getErrorCode());
            }
            catch (Exception ex)
            {
               throw new TransportException(ex);
            }
         }
      }
      else if (outboxTopic != null && outboxTopic.length() > 0)
      {
         // The outbox name must already be registered, either from a reply's JMSReplyTo in
         // sendRequest() or from reply(); an unknown name aborts the send.
         Object obj = outboxTopicMap.get(outboxTopic);
         if (obj == null)
         {
            throw new TransportException("The transport connection for the outbox topic " + outboxTopic + " is undefined. Message delivery aborted.");
         }

         
         try
         {
            Message jmsMessage = toJMSMessage(message);

            QueueSender queueSender = null;
            // The first send through an outbox replaces the stored Queue with a QueueSender for
            // it, so outboxTopicMap holds either a Queue or a QueueSender for each name.
            if (obj instanceof Queue)
            {
               Queue queue = (Queue) obj;
               queueSender = queueSession.createSender(queue);
               outboxTopicMap.put(outboxTopic, queueSender);
            }
            else
            {
               queueSender = (QueueSender) outboxTopicMap.get(outboxTopic);
            }
            // Outbox sends use the configured delivery mode, priority and time to live.
            queueSender.send(jmsMessage, deliveryMode, priority, timeToLive);
         }
         catch (JMSException ex)
         {
            throw new TransportException(ex, ex.getErrorCode());
         }
         catch (Exception ex)
         {
            throw new TransportException(ex);
         }
      }      
      else if (replyTopic != null && receiver != null)
      {
         try
         {
            request(topic, replyTopic, toJMSMessage(message), receiver);
         }
         catch (JMSException ex)
         {
            throw new TransportException(ex, ex.getErrorCode());
         }
      }
      else
      {
         publish(topic, message);
      }
   }

   /**
    * Sends the request with the reply queue as its JMSReplyTo and the reply topic as its
    * correlation ID. The replies arriving on the reply queue go to the receiver.
    */
   private void request(String topic, String replyTopic, Message jmsMessage, ITransportMessageListener receiver) throws TransportException, JMSException
   {
      if (subscriptionMap.get(replyTopic) == null)
      {
         subscriptionMap.put(replyTopic, new QueueSubscription(replyTopic, replyTopic, receiver));
      }
      jmsMessage.setJMSReplyTo(lookupQueue(replyTopic));
      jmsMessage.setJMSCorrelationID(replyTopic);
      publish(topic, jmsMessage);
   }

   /**
    * Same as sendRequest(topic, createInboxTopic(), message, receiver, null), but the inbox is
    * removed after the reply.
    */
   public void sendRequest(String topic, Object message, ITransportMessageListener receiver) throws TransportException
   {
      // Each call creates a new temporary queue as the reply topic, removed once the reply has
      // reached the receiver.
      sendRequest(topic, createInboxTopic(), message, new InboxReplyListener(receiver), null);
   }
   

   public XMapMessage sendRequest(String topic, XMapMessage message, long timeoutInMilliSec) throws TransportException
   {
      try
      {
         Queue queue = lookupQueue(topic);
         QueueRequestor queueRequestor = new QueueRequestor(queueSession, queue);
         MapMessage mapMessage = (MapMessage) convertMessage(message, createJMSMapMessage());
         Message msg = queueRequestor.request(mapMessage);
         
         XMapMessage returnMessage = null;
         if (msg instanceof MapMessage)
         {
            returnMessage = (XMapMessage) convertMessage((MapMessage) msg, new XMapMessage());
         }
         //return results
         return returnMessage;
      }
      catch (JMSException ex)
      {
         throw new TransportException(ex, ex.getErrorCode());
      }
      catch (Exception ex)
      {
         throw new TransportException(ex);
      }
   }

   /**
    * Publishes the specified message to the topic, or, if the message is null,
    * receives a message from the topic and returns it in the form selected by
    * returnType.
    * 
    * @param topic
    * @param message
    * @throws TransportException
    */
   public Object execute(String topic, Object message, short messageType, short returnType, long timeoutInMilliSec) throws TransportException
   {
      // Subscribe if not subscribed yet
      QueueSubscription sub = (QueueSubscription) subscriptionMap.get(topic);
      if (sub == null)
      {
         sub = new QueueSubscription(topic);
         subscriptionMap.put(topic, sub);
      }

      Object replyMessage = null;
      // A non-null message is only published, and the method returns null; a receive happens only
      // when message is null.
      if (message != null)
      {
         publish(topic, message);
      }
      Message msg = null;
      if (message == null)
      {
         try
         {
            // Blocked receive() (no listener) - should be called only
            // if it is decided that the intended message is no longer
            // going to be published.
            if (timeoutInMilliSec <= 0)
            {
               msg = sub.queueReceiver.receive();
            }
            else
            {
               msg = sub.queueReceiver.receive(timeoutInMilliSec);
            }
            if (msg != null)
            {
               // returnType 1 converts a MapMessage to XMapMessage and rejects any other type; 2
               // and 4 return null; any other value returns the raw JMS Message.
               switch (returnType)
               {
               case 1:
                  if (msg instanceof MapMessage)
                  {
                     replyMessage = convertMessage((MapMessage) msg, new XMapMessage());
                  }
                  else
                  {
                     throw new TransportException("The message received has the unsupported type: " + msg.getClass().getName());
                  }
                  break;
               case 2:
               case 4:
                  break;
               default:
                  replyMessage = msg;
                  break;
               }
            }
         }
         catch (JMSException ex)
         {
            throw new TransportException(ex, ex.getErrorCode());
         }
         catch (Exception ex)
         {
            throw new TransportException(ex);
         }
      }

      return replyMessage;
   }
   
   /**
    * Sends the specified message and return a reply to the caller. The default
    * implementation uses TemporaryQueue as the reply message destination and
    * returns a reply in Message type. Use execute() if you want the reply in
    * other formats.
    * <p>
    * 
    * @param message
    *           The message object. XMap and MapMessage.
    * @param timeoutInMilliSec
    *           Amount of time in milliseconds to wait for a reply. If the
    *           timeout expires the return value will be NULL. If the specified
    *           timeout value is 0 or negative then this method will be
    *           blocked until a reply is received.
    * @param inboxTopicName
    *           The topic name provided by createInboxTopic().
    * @return Returns the response as Message if a reply is received from a
    *         replier. Returns null if timeout occurs with no reply message
    *         received. Throws TransportException wrapping an exception
    * @throws TransportException
    *            Thrown if unsupported or unknown destination is specified.
    */
   public Object sendRequest(String topic, Object message, long timeoutInMilliSec, String inboxTopicName) throws TransportException
   {
      Message reply = null;
      String outboxTopic = null;
      if (outboxTopic != null)
      {
         Queue queue = (Queue) outboxTopicMap.get(outboxTopic);
         if (queue != null)
         {
            // Send the message to the outbox
            if (message != null && (message instanceof String == false))
            {
               try
               {
                  OutboxQueue outboxQueue = new OutboxQueue(queueSession, queue);
                  outboxQueue.send((Message) message, deliveryMode, priority, timeToLive);
               }
               catch (JMSException ex)
               {
                  throw new TransportException(ex, ex.getErrorCode());
               }
            }
            else if (message instanceof String)
            {
            }
         }
      }
      else
      {
         // Get the subscription
         QueueSubscription sub = null;
         if (topic != null && topic.length() > 0 && (message == null || message instanceof String))
         {
            sub = (QueueSubscription) subscriptionMap.get(topic);
            if (sub == null)
            {
               sub = new QueueSubscription(topic);
               subscriptionMap.put(topic, sub);
            }
         }
         if (message != null && (message instanceof String == false))
         {
            try
            {
               // Request - use the QueueRequestor instead of sub.queueReceiver
               // to send a message and wait for a reply.
               Queue queue = lookupQueue(topic);
      
               // Create reply queue if inbox topic not provided
               if (inboxTopicName == null)
               {
                  // Without an inbox, a one-time requestor with its own temporary reply queue is
                  // used and closed after the reply or timeout, which deletes that queue.
                  TempQueueRequestor queueRequestor = new TempQueueRequestor(receiveSession, queue);
                  try
                  {
                     Message mapMessage = toJMSMessage(message);
                     reply = queueRequestor.request(mapMessage, timeoutInMilliSec);
                  }
                  finally
                  {
                     queueRequestor.close();
                  }
               }
               else
               {
                  Object obj = inboxTopicMap.get(inboxTopicName);
                  if (obj == null)
                  {
                     throw new TransportException("The inbox topic " + inboxTopicName + " is undefined. The request aborted.");
                  }
                  Message mapMessage = toJMSMessage(message);
                  TempQueueRequestor queueRequestor;
                  // The first request through an inbox replaces the stored TemporaryQueue with a
                  // TempQueueRequestor under the same name; later requests reuse that requestor,
                  // and only removeInboxTopic() closes it and deletes the queue.
                  if (obj instanceof TemporaryQueue)
                  {
                     TemporaryQueue tempQueue = (TemporaryQueue)obj;
                     queueRequestor = new TempQueueRequestor(receiveSession, queue, tempQueue);
                     // The flag travels with each request as the "isLongTermOutboxEnabled"
                     // property, so a replier can tell that this reply queue is meant to be
                     // reused.
                     queueRequestor.setLongTermOutboxEnabled(true);
                     inboxTopicMap.put(inboxTopicName, queueRequestor);
                  }
                  else
                  {
                     queueRequestor = (TempQueueRequestor)obj;
                  }
                  // A timeout of zero or less blocks until a reply arrives.
                  reply = queueRequestor.request(mapMessage, timeoutInMilliSec);
               }
               // The reply's JMSReplyTo queue is stored under its queue name, so a later
               // sendRequest() can pass that name as outboxTopic to reach the replier.
               if (reply != null)
               {
                  Queue replyQueue = (Queue) reply.getJMSReplyTo();
                  if (replyQueue != null)
                  {
                     outboxTopic = replyQueue.getQueueName();
                     outboxTopicMap.put(outboxTopic, replyQueue);
                  }
               }
               
            }
            catch (JMSException ex)
            {
               throw new TransportException(ex, ex.getErrorCode());
            }
            catch (Exception ex)
            {
               throw new TransportException(ex);
            }
         }
         else if (message == null)
         {
            try
            {
               if (inboxTopicName == null)
               {
                  if (timeoutInMilliSec <= 0)
                  {
                     reply = sub.queueReceiver.receive();
                     System.out.println("********Received: reply = " + reply);
                  }
                  else
                  {
                     reply = sub.queueReceiver.receive(timeoutInMilliSec);
                  }
               }
               else
               {
                  // The inbox must already hold a TempQueueRequestor, meaning a request was sent
                  // through it; a bare TemporaryQueue leaves reply null.
                  Object obj = inboxTopicMap.get(inboxTopicName);
                  if (obj instanceof TempQueueRequestor == false)
                  {
                     // Not receiving on temporay queue - how did you get the
                     // inboxTopic?
                  }
                  else
                  {
                     TempQueueRequestor queueRequestor = (TempQueueRequestor)obj;
                     
                     System.out.println("Inbox = "+inboxTopicName);
                     
                     
                     reply = queueRequestor.receive(timeoutInMilliSec);
                  }

               }
               if (reply != null)
               {
                  Queue replyQueue = (Queue) reply.getJMSReplyTo();
                  // A missing "isLongTermOutboxEnabled" property reads as false under JMS property
                  // conversion, so the reply queue is kept only when the sender set it to true.
                  boolean isPermanentOutbox = reply.getBooleanProperty("isLongTermOutboxEnabled");
                  if (isPermanentOutbox && replyQueue != null)
                  {
                     outboxTopic = replyQueue.getQueueName();
                     outboxTopicMap.put(outboxTopic, replyQueue);
                  }
                  else
                  {
                     outboxTopicMap.remove(outboxTopic);
                  }
               }
            }
            catch (JMSException ex)
            {
               throw new TransportException(ex, ex.getErrorCode());
            }
            catch (Exception ex)
            {
               throw new TransportException(ex);
            }
         }
         else if (message instanceof String && message.toString().equals("browse"))
         {
            try
            {
               QueueBrowser qb = sub.getQueueBrowser();
               Enumeration enumeration = qb.getEnumeration();
               int count = 0;
               ArrayList list = new ArrayList();
               while (enumeration.hasMoreElements())
               {
                  list.add(enumeration.nextElement());
               }
               return (Message[]) list.toArray(new Message[0]);
            }
            catch (JMSException ex)
            {
               throw new TransportException(ex, ex.getErrorCode());
            }
            catch (Exception ex)
            {
               throw new TransportException(ex);
            }
         }
      }

      return reply;
   }
   
  

   //TODO: remove references to this method
   /**
    * Deprecated; use execute().
    * 
    * @param topic
    * @param message
    * @throws TransportException
    */
   public Object sendRequest2(String topic, Object message, long timeoutInMilliSec) throws TransportException
   {
      // Subscribe if not subscribed yet
      QueueSubscription sub = (QueueSubscription) subscriptionMap.get(topic);
      if (sub == null)
      {
         sub = new QueueSubscription(topic);
         subscriptionMap.put(topic, sub);
      }

      Message reply = null;
      if (message != null && (message instanceof String == false))
      {
         try
         {
            // Each request uses its own AUTO_ACKNOWLEDGE session, which is closed together with its
            // requestor and temporary inbox once the request completes.
            QueueSession requestSession = queueConnection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
            QueueRequestor queueRequestor = null;
            String inboxTopic = null;
            try
            {
               // Request - use the QueueRequestor instead of sub.queueReceiver
               // to send a message and wait for a reply.
               Queue queue = lookupQueue(topic);
               queueRequestor = new QueueRequestor(requestSession, queue);
               MapMessage mapMessage = (MapMessage) convertMessage((XMapMessage) message, requestSession.createMapMessage());
               inboxTopic = createInboxTopic();
               mapMessage.setJMSMessageID(inboxTopic);
               queueConnection.start();
               // QueueRequestor.request() blocks until a reply arrives; it returns null only when its
               // consumer is closed, which this method reports as a stopped server.
               reply = queueRequestor.request(mapMessage);
               if (reply == null)
               {
                  throw new TransportException("The JMS server may have been stopped. Unable to obtain a reply.");
               }
            }
            finally
            {
               if (queueRequestor != null)
               {
                  queueRequestor.close();
               }
               else
               {
                  requestSession.close();
               }
               if (inboxTopic != null)
               {
                  removeInboxTopic(inboxTopic);
               }
            }
         }
         catch (JMSException ex)
         {
            throw new TransportException(ex, ex.getErrorCode());
         }
         catch (Exception ex)
         {
            throw new TransportException(ex);
         }
      }
      else if (message == null)
      {
         try
         {
            // Blocked receive() (no listener) - should be called only
            // if it is decided that the intended message is no longer
            // going to be published.
            if (timeoutInMilliSec <= 0)
            {
               reply = sub.queueReceiver.receive();
            }
            else
            {
               reply = sub.queueReceiver.receive(timeoutInMilliSec);
            }
            if (reply != null)
            {
               reply.getJMSReplyTo();
            }
         }
         catch (JMSException ex)
         {
            throw new TransportException(ex, ex.getErrorCode());
         }
         catch (Exception ex)
         {
            throw new TransportException(ex);
         }
      }
      else if (message instanceof String && message.toString().equals("browse"))
      {
         try
         {
            QueueBrowser qb = sub.getQueueBrowser();
            Enumeration enumeration = qb.getEnumeration();
            int count = 0;
            ArrayList list = new ArrayList();
            while (enumeration.hasMoreElements())
            {
               list.add(enumeration.nextElement());
            }
            return (Message[]) list.toArray(new Message[0]);
         }
         catch (JMSException ex)
         {
            throw new TransportException(ex, ex.getErrorCode());
         }
         catch (Exception ex)
         {
            throw new TransportException(ex);
         }
      }

      return reply;
   }

   public void reply(Queue replyQueue, XMapMessage replyMessage, String outboxTopic) throws TransportException
   {
      if (replyQueue == null || replyMessage == null)
      {
         return;
      }
      try		
      {
         Message reply = convertMessage(replyMessage, createJMSMapMessage());
         
         // Save the replyQueue for reuse with the outbox topic
         if (outboxTopic != null)
         {
            outboxTopicMap.put(outboxTopic, replyQueue);
         }
         // A new sender is created for every reply; the reply queue itself is remembered only when
         // an outboxTopic is given.
         QueueSender queueSender = queueSession.createSender(replyQueue);
         try
         {
            queueSender.send(reply);
         }
         finally
         {
            queueSender.close();
         }
      }
      catch (JMSException ex)
      {
         throw new TransportException(ex, ex.getErrorCode());
      }
      catch (Exception ex)
      {
         throw new TransportException(ex);
      }
   }
   
   public void sendMessage(XMapMessage message, String outboxTopic) throws TransportException
   {
      TemporaryQueue replyQueue = (TemporaryQueue) outboxTopicMap.get(outboxTopic);
   }

   /**
    * Subscribes to a queue. If already subscribed, increments the subscription
    * count.
    * 
    * @param topic
    *           Topic name to be subscribed
    * @param listener
    *           Listener notified of received messages. If null, no message
    *           listener is registered.
    * @throws TransportException
    *            Thrown if the queue connectivity fails
    */
   public void subscribe(String topic, ITransportMessageListener listener) throws TransportException
   {
      // Get or create a subscription
      QueueSubscription sub = (QueueSubscription) subscriptionMap.get(topic);
      // A subscription created without a listener, for synchronous receives, is replaced by one
      // that has the listener.
      if (sub != null && sub.messageListener == null && listener != null)
      {
         subscriptionMap.remove(topic);
         sub.destroy();
         sub = null;
      }
      // Repeated subscriptions only raise the count. The listener passed in is ignored, and the
      // first subscriber's listener keeps receiving messages.
      if (sub != null)
      {
         sub.incrementSubscriptionCount();
         if (debug)
         {
            System.out.println("Subscribed (Virtual +" + sub.getSubscriptionCount() + "): " + topic);
         }
         return;
      }
      
      // Subscribed for the first time
      if (debug)
      {
         System.out.println("Subscribed (Real): " + topic);
      }

      sub = new QueueSubscription(topic, listener);
      // The count rises only when a listener was given. A listener-less subscription stays at
      // zero, and its first unsubscribe() closes it.
      sub.incrementSubscriptionCount();
      subscriptionMap.put(topic, sub);
   }
   
   /**
    * Decrements the subscription count of the topic and closes its receiver
    * when the count drops to zero. Does nothing if the topic is not
    * subscribed.
    * 
    * @param topic
    *           Name of the queue to be unsubscribed
    * @throws TransportException
    *            Thrown if the queue connectivity fails
    */
   public void unsubscribe(String topic) throws TransportException
   {
      QueueSubscription sub = (QueueSubscription) subscriptionMap.get(topic);
      if (sub == null)
      {
         return;
      }
      
      sub.decrementSubscriptionCount();
      // The receiver is closed only when the last counted subscriber leaves. A subscription made
      // by execute() or sendRequest() has no listener, so its count is zero and the first
      // unsubscribe() closes it.
      if (sub.getSubscriptionCount() <= 0)
      {
         subscriptionMap.remove(topic);
         sub.destroy();
      }
      if (debug)
      {
         if (sub.getSubscriptionCount() > 0)
         {
            System.out.println("Unsubscribed (Virtual +" + sub.getSubscriptionCount() + "): " + topic);
         }
         else
         {
            System.out.println("Unsubscribed (Real): " + topic);
         }
      }
   }
   
   protected Queue lookupQueue(String topic) throws TransportException
   {
      Queue queue = null;
      try
      {
         // The queue name is resolved through JNDI first. Only if that fails is a queue created on
         // the session and bound under the same name, so later lookups find it.
         queue = (Queue) initialContext.lookup(topic);         
      }
      catch (NamingException ne) 
      {
         try
         {
            queue = queueSession.createQueue(topic);
            // A failed bind throws even though the queue object was already created. The caller
            // never receives that queue.
            initialContext.bind(topic, queue);
         }
         catch (JMSException ex)
         {
            throw new TransportException(ex, ex.getErrorCode());
         }
         catch (NamingException ex)
         {
            throw new TransportException(ex);
         }
      }
      return queue;
   }
   
   /**
    * Inner class QueueSubscription that handles queue receiving operations.
    */
   private class QueueSubscription implements MessageListener
   {
      String topic;
      String replyTopic;
      int subscriptionCount = 0;
      ITransportMessageListener messageListener;
      QueueReceiver queueReceiver;
      private QueueBrowser queueBrowser;
      
      /**
       * Creates a new QueueSubscription instance without a message listener.
       * 
       * @param topic
       *           Topic name
       * @throws TransportException
       *            Thrown if queue connection fails
       */
      QueueSubscription(String topic) throws TransportException
      {
         this(topic, null);
      }
      
      /**
       * Creates a new QueueSubscription instance with the specified message
       * listener.
       * 
       * @param topic
       *           Topic name
       * @param messageListener
       *           Listener to be called on the receiving side
       * @throws TransportException
       *            Thrown if queue connection fails
       */
      QueueSubscription(String topic, ITransportMessageListener messageListener) throws TransportException
      {
         this(topic, null, messageListener);
      }
      
      /**
       * Creates a QueueReceiver instance for the specified queue topic.
       * 
       * @param topic
       *           Topic name to be received
       * @param replyTopic
       *           Topic name passed to the message listener along with each
       *           received message
       * @param messageListener
       *           Listener called by onMessage() when a new message arrives.
       *           If null, no message listener is registered.
       * @throws TransportException
       *            Thrown if the specified topic is invalid or Queue
       *            connectivity could not be established
       */
      QueueSubscription(String topic, String replyTopic, ITransportMessageListener messageListener) throws TransportException
      {
         this.topic = topic;
         this.replyTopic = replyTopic;
         this.messageListener = messageListener;
         Queue queue = lookupQueue(topic);
         try
         {
            // Every receiver created here applies messageSelector; a null selector accepts every
            // message on the queue.
            queueReceiver = (messageListener == null ? receiveSession : queueSession).createReceiver(queue, messageSelector);
            if (messageListener != null)
            {
               // The listener is attached only when one is given, because synchronous receive() is
               // used on listener-less receivers.
               queueReceiver.setMessageListener(this);
            }
         }
         catch (JMSException ex)
         {
            throw new TransportException(ex, ex.getErrorCode());
         }
      }
      
      /**
       * Increments the subscriber count if a message listener is set. A zero
       * count indicates not subscribing, and a positive non-zero count
       * indicates the subscribed state.
       */
      public void incrementSubscriptionCount()
      {
         // Without a listener the count never moves. Such subscriptions are used only for
         // synchronous receive() or browsing.
         if (messageListener != null)
         {
            subscriptionCount++;
         }
      }
      
      /**
       * Decrements the subscriber count if a message listener is set.
       */
      public void decrementSubscriptionCount()
      {
         if (messageListener != null)
         {
            subscriptionCount--;
         }
      }
      
      public int getSubscriptionCount()
      {
         return subscriptionCount;
      }

      public void onMessage(Message msg)
      {
         messageListener.messageReceived(topic, replyTopic, msg);
      }

      public void browserMessageReceived(Enumeration enumeration)
      {
         // Needs a non-null messageListener; a subscription created without one cannot take browse
         // results.
         messageListener.messageReceived(topic, replyTopic, enumeration);
      }

      
      /**
       * Returns the queue browser.
       * @throws TransportException
       */
      public QueueBrowser getQueueBrowser()
         throws TransportException
      {         
         // The browser is created on first use and kept. Each getEnumeration() call on it gives a
         // fresh view of the queue without consuming messages.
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
         try
         {
            // Only the receiver is closed here; a cached QueueBrowser stays open.
            queueReceiver.close();
         }
         catch (JMSException ex)
         {
            throw new TransportException(ex);
         }
         catch (Exception ex)
         {
            throw new TransportException(ex);
         }
      }     
   }
   
   private class TempQueueRequestor
   {
      private QueueSender queueSender;
      private TemporaryQueue replyQueue;
      private QueueReceiver queueReceiver;
      private boolean longTermOutboxEnabled = false;
      
      public TempQueueRequestor(QueueSession queueSession, Queue queue) throws JMSException
      {
         this(queueSession, queue, null);
      }
      
      public TempQueueRequestor(QueueSession queueSession, Queue queue, TemporaryQueue temporaryQueue) throws JMSException
      {
         queueSender = queueSession.createSender(queue);
         // Without a supplied temporary queue, the requestor creates and owns its own reply queue.
         if (temporaryQueue == null)
         {
            replyQueue = queueSession.createTemporaryQueue();
         }
         else
         {
            replyQueue = temporaryQueue;
         }
         queueReceiver = queueSession.createReceiver(replyQueue);
      }
      
      public Message request(Message message, long timeoutInMilliSec) throws JMSException
      {
         // The long-term flag and reply queue are stamped on every request before sending.
         message.setBooleanProperty("isLongTermOutboxEnabled", isLongTermOutboxEnabled());
         message.setJMSReplyTo(replyQueue);
         queueSender.send(message, deliveryMode, priority, timeToLive);
         
         // A timeout of zero or less blocks until a message arrives.
         if (timeoutInMilliSec <= 0)
         {
            return queueReceiver.receive();
         }
         else
         {
            return queueReceiver.receive(timeoutInMilliSec);            
         }
      }

      public Message receive(long timeoutInMilliSec) throws JMSException
      {
         if (timeoutInMilliSec <= 0)
         {
            return queueReceiver.receive();
         }
         else
         {
            return queueReceiver.receive(timeoutInMilliSec);            
         }
      }
      
      /**
       * Sender and receiver are closed before delete(), because JMS refuses to delete a temporary
       * queue that still has an open receiver. Clearing replyQueue makes a second close() do
       * nothing.
       */
      public void close() throws JMSException
      {
         if (replyQueue != null)
         {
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
         this.longTermOutboxEnabled = enabled;
      }
      
      public boolean isLongTermOutboxEnabled()
      {
         return longTermOutboxEnabled;
      }
   }
   
   public class InboxQueue
   {
      private QueueSender queueSender;
      private QueueReceiver queueReceiver;
      public InboxQueue(QueueSession queueSession, Queue queue) throws JMSException
      {
         queueSender = queueSession.createSender(queue);
         queueReceiver = queueSession.createReceiver(queue);
      }
      
      public void send(Message message, int deliveryMode, int priority, long timeToLive) throws JMSException
      {
         queueSender.send(message, deliveryMode, priority, timeToLive);
      }

      public Message receive(long timeoutInMilliSec) throws JMSException
      {
         if (timeoutInMilliSec <= 0)
         {
            return queueReceiver.receive();
         }
         else
         {
            return queueReceiver.receive(timeoutInMilliSec);            
         }
      }
      
      public void close() throws JMSException
      {
         // Guarded by the receiver reference, so a second close() does nothing.
         if (queueReceiver != null)
         {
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
      
      public OutboxQueue(QueueSession queueSession, Queue queue) throws JMSException
      {
         queueSender = queueSession.createSender(queue);
      }
      
      public void send(Message message, int deliveryMode, int priority, long timeToLive) throws JMSException
      {
         // After close() the sender is null, and send() then does nothing.
         if (queueSender != null)
         {
            queueSender.send(message, deliveryMode, priority, timeToLive);
         }
      }
      
      public void close() throws JMSException
      {
         if (queueSender != null)
         {
            queueSender.close();
            queueSender = null;
         }
      }
   }
   
   /**
    * Called when a JMS server connection failure is reported. It starts the
    * queue reconnect timer.
    * 
    * @param ex
    *           JMS exception tha caused the JMS connection failure.
    */
   private void queueConnection_onException(JMSException ex)
   {
      if (debug)
      {
         System.out.println("\nJMS server down. " + ex.getMessage());
         System.out.println("Queue reconnecting...");
      }
      // Setting this before the timer starts lets the next connect() run, since connect() returns
      // at once while the flag is false.
      connectionLost = true;
      // A new timer is made only when none is running, so a burst of connection exceptions starts
      // at most one reconnect loop.
      if (timer == null || timer.isAlive() == false)
      {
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
    * Re-establishes the Queue connection with the JMS server when the
    * TIMER_INTERVAL expires. This method is called by the reconnect timer
    * on failure of the JMS server.
    * 
    * @param e
    *           TimerEvent.
    * @see #TIMER_INTERVAL
    */
   private void timer_timeoutReceived(TimerEvent e)
   {
      try
      {
         if (debug)
         {
            System.out.println("Queue connecting...");
         }
         // terminate() is reached only when connect() returns without throwing; on failure the
         // timer is left as it is and the error is only printed.
         connect();
         timer.terminate();
         if (debug)
         {
            System.out.println("Queue connected.");
         }
      }
      catch (TransportException ex)
      {
         System.out.println("Queue connection failed. " + ex.getMessage());
      }
   }
}
