package com.quarivan.message;

/**
 * Adds reply routing to an XMapMessage: a reply topic and a reply-to object, both null until set.
 */
public class XQueryMessage extends XMapMessage
{
	private String replyTopic; 
	/**
	 * Typed as Object so any implementation's data source fits, such as a JMS Destination.
	 */
	private Object replyToDataSource; 
	
	/**
	 * Returns the reply topic to which the reply message must be
	 * sent.
	 */
	public String getReplyTopic()
	{
		return replyTopic;
	}
	
	/**
	 * Sets the reply topic to which the reply message must be
	 * sent.
	 */
	public void setReplyTopic(String replyTopic)
	{
		this.replyTopic = replyTopic;
	}
	
	/**
	 * Gets the "reply-to" data source as set by setReplyTo(...). If it has not
	 * been set then it returns <code>null</code>.
	 * @return DataSource or Destination. A proxy for messsage output.
	 */
	public Object getReplyTo()
	{
		return replyToDataSource;
	}

	/**
	 * Sets the data source for the "replyTo" field. This field specifies a
	 * source for receiving responses; it is null if no response is from this
	 * request expected.
	 * 
	 * @param dataSource
	 *            Implementation dependent data source. For JMS this will be a
	 *            "reply-to" Destination object.
	 */
	public void setReplyTo(Object dataSource)
	{
		this.replyToDataSource = dataSource;
	}

}
