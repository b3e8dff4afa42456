/*
 * Carries the query whose results arrived; AbstractQuery passes itself as both source and query.
 */
package com.quarivan.message.query;

import java.util.EventObject;

/**
 * QueryEvent is for user-defined query results.
 */
public class QueryEvent extends EventObject 
{
	private IQuery query;
	
	public QueryEvent(Object source, IQuery query) 
	{
		super(source);
		this.query = query;
	}
	
	public IQuery getQuery() 
	{
		return query;
	}
}
