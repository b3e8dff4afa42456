package com.quarivan.net.transport;

import com.quarivan.services.message.adapters.JMSQueueAdapter;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueSession;

/**
 * JMS queue transport that keeps a JMS server name, a JNDI prefix and a server version string for
 * queue lookup.
 */
public class WebLogicJMSQueueTransportService extends JMSQueueTransportService
{
  private String jmsServerName, jndiName, weblogicVersion;

  public WebLogicJMSQueueTransportService(
    JMSQueueAdapter adapter,
    String connectionFactoryName,
    int sessionAcknowledgeMode, String transactionName, int deliveryMode, int priority, 
    String messageSelector, long timeToLive)
    throws TransportException
  {
    super(adapter, connectionFactoryName, sessionAcknowledgeMode, transactionName, deliveryMode, priority, messageSelector, timeToLive);
    // Fixes the version at "5.1", so lookupQueue takes its first branch. jmsServerName and
    // jndiName stay null.
    this.weblogicVersion = "5.1";
    }

  /**
   *  Constructs a Weblogic JMS Queue
   *
   * @param messageListener  MessageListener for async reception
   * @param connectionFactoryName  Connection factory
    * @param sessionAcknowledgeMode Session acknowledge mode
   * @param transactionName transaction name
   * @param jmsServerName WebLogic Jms server name
   * @param jndiName JMS Queues namespace prefix
   * @param weblogicVersion WebLogic product version
   * @param deliveryMode delivery mode
   * @param priority priority
   * @param messageSelector message selector
   * @param timeToLive time to live
   */
  public WebLogicJMSQueueTransportService(
    JMSQueueAdapter messageListener,
    String connectionFactoryName, int sessionAcknowledgeMode,
    String transactionName, 
    String jmsServerName,
    String jndiName,
    String weblogicVersion,
    int deliveryMode,
    int priority,
    String messageSelector,
    long timeToLive)
    throws TransportException
  { 
    super(messageListener, connectionFactoryName, sessionAcknowledgeMode, transactionName, 
	    deliveryMode, priority, messageSelector, timeToLive);
    this.jmsServerName = jmsServerName;
    this.jndiName = jndiName;
    this.weblogicVersion = weblogicVersion;
    }

  /**
   * Creates the queue "jmsServerName/queueName", retrying on JMSException. Up to retryCount + 1
   * attempts are made, with a pause of retryInterval ms after each failure. E.g. retryCount 2 and
   * 500 ms give at most 3 tries and 1.5 s of pauses.
   */
  private static Queue findQueue(
    QueueSession queueSession,
        String jmsServerName,
        String queueName,
        int retryCount,
        long retryInterval)
    throws JMSException
  {
    String wlsQueueName = jmsServerName + "/" + queueName;
    String command = "QueueSession.createQueue(" + wlsQueueName + ")";
    long startTimeMillis = System.currentTimeMillis();
    for (int i = retryCount; i >= 0; i--)
    {
      try
      {
        System.out.println("Trying " + command);
        Queue queue = queueSession.createQueue(wlsQueueName);
        System.out.println(command + "succeeded after " + (retryCount - i + 1) + " tries in " + (System.currentTimeMillis() - startTimeMillis) + " millis.");
        return queue;
      }
      catch (JMSException ex)
      {
        // This tests retryCount, not i. Only a zero count rethrows the original exception;
        // otherwise the last failure ends in "out of retries".
        if (retryCount == 0)
        {
          throw ex;
        }

        try
        {
          System.out.println(command + "> failed, pausing " + retryInterval + " millis.");
          // An interrupt only cuts this pause short and the retries continue. Catching it clears
          // the thread's interrupt status.
          Thread.sleep(retryInterval);
        }
        catch (InterruptedException ie)
        {
          // ignore and continue
        }
      }
    }

    throw new JMSException("out of retries");
  }


  /**
   * Lookup a queue from the targeted JMS server.
   * @param queueName to be found.
   * @exception TransportException thrown if the queue couldn't be found.
   */
  protected Queue lookupQueue(String queueName)
    throws TransportException
  {
	Queue queue = null;
	// weblogicVersion must not be null here.
	if (weblogicVersion.startsWith("5"))
	{
	  queue = super.lookupQueue(queueName);
	}
	else
	{
	  queue = super.lookupQueue(queueName);
	}
	return queue;
  }
}
