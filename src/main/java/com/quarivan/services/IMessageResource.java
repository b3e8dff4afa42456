/*
 * Declares access to five parsers, for messages, naflets, connection pools, properties and data
 * objects; IServiceNames lists this interface under SVC_MESSAGE_RESOURCE.
 */
package com.quarivan.services;

import com.quarivan.services.message.ConnectionPoolParser;
import com.quarivan.services.message.DataObjectParser;
import com.quarivan.services.message.MessageParser;
import com.quarivan.services.message.NafletParser;
import com.quarivan.services.message.PropertyParser;

public interface IMessageResource
{
	public MessageParser getMessageParser();
	
	public NafletParser getNafletParser();
	
	public ConnectionPoolParser getConnectionPoolParser();

	public PropertyParser getPropertyParser();
	
	public DataObjectParser getDataObjectParser();
}
