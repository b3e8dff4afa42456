package com.quarivan.message.pubsub.impl;

import com.quarivan.message.pubsub.IIssueSubscriber;
import com.quarivan.message.pubsub.IIssueSubscriberHome;

/**
 * IssueSubscriberHomeImpl provides the IIssueSubscriber EJBHome. Use this
 * to create and get a handle to any instance of IIssueSubscriber.
 */

public class IssueSubscriberHomeImpl implements IIssueSubscriberHome {
    /**
     * Creates and returns IIssueSubscriber
     */
    public IIssueSubscriber create() {
        // The new subscriber gets this home as its EJB home, so its getEJBHome() returns the home
        // that created it.
        IssueSubscriberImpl issueSubscriber = new IssueSubscriberImpl();
        issueSubscriber.setEJBHome(this);
        return issueSubscriber;
    }
}
