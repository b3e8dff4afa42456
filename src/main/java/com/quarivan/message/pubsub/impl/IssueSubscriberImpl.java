/*
 * Exposes the issue-subscriber interface by forwarding every call unchanged to SubscriberImpl,
 * which owns the subscriptions, the delivery timer and the listener array.
 */
package com.quarivan.message.pubsub.impl;

import com.quarivan.message.eventq.ComponentHelper;
import com.quarivan.message.pubsub.IIssueSubscriber;
import com.quarivan.message.pubsub.IIssueSubscriberListener;

public class IssueSubscriberImpl extends SubscriberImpl
        implements IIssueSubscriber {

    /**
     * Hides SubscriberImpl's static of the same name; the inherited processMessages reads only the
     * superclass copy, so this flag does not change delivery.
     */
    public static boolean debug_processMessages = true;

    public void subscribe(String securityID, String bizObjName) {
        super.subscribe(securityID, bizObjName);
    }

    /**
     * Takes the same path as subscribe, but registers the item with fetch type 0 instead of 1.
     */
    public void subscribeLast(String securityID, String bizObjName) {
        super.subscribeLast(securityID, bizObjName);
    }

    /**
     * attrArray reaches the superclass as the source ID used to build the subscription MRL.
     */
    public void subscribeLast(String securityID, String bizObjName,
            String attrArray) {
        super.subscribeLast(securityID, bizObjName, attrArray);
    }

    public void subscribe(String securityID, String bizObjName,
            String attrArray) {
        super.subscribe(securityID, bizObjName, attrArray);
    }

    public void cancel(String securityID, String bizObjName) {
        super.cancel(securityID, bizObjName);
    }

    public void cancel(String securityID, String bizObjName, String attrArray) {
        super.cancel(securityID, bizObjName, attrArray);
    }

    public void processMessages(ComponentHelper helper, String queueName,
            Object messageType, Object[] messages) {
        super.processMessages(helper, queueName, messageType, messages);
    }

    /**
     * Forwards to a superclass method whose body is empty, so nothing happens.
     */
    public void cachedMessageReceived(String messageGroupID,
            Object messageType, Object message) {
        super.cachedBusinessObjectReceived(messageGroupID, messageType, message);
    }

    public void shutdown() {
        super.shutdown();
    }

    /**
     * A null listener is ignored, and so is one already registered, compared by identity.
     */
    public void addIssueSubscriberListener(IIssueSubscriberListener listener) {
        super.addSubscriberListener(listener);
    }

    public void removeIssueSubscriberListener(IIssueSubscriberListener listener) {
        super.removeSubscriberListener(listener);
    }

}
