package com.quarivan.message.pubsub;

import com.quarivan.javax.ejb.CreateException;
import com.quarivan.javax.ejb.EJBHome;

/**
 * @see IIssueSubscriber
 */
public interface IIssueSubscriberHome extends EJBHome {

	/**
	 * Create an instance of IIssueSubscriber
	 * 
	 * @return IIssueSubscriber object
	 * @throws CreateException
	 */
	public IIssueSubscriber create() throws CreateException;

}
