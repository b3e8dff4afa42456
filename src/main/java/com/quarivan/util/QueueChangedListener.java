package com.quarivan.util;

import java.util.EventListener;

/**
 * QueueChangedListener must be implemented by the client.
 * The client must call Queue's addQueueChangedListener() method in order
 * to receive the events from Queue.
 * @see QueueChangedEvent
 * @see Queue
 */
public interface QueueChangedListener extends EventListener
{
    /**
     * Notifies the queue changes. The getSource() command in QueueChangedEvent
     * returns the queue if the source object has not been reset in Queue via
     * setSource(). Users should save the pertinent information from the queue
     * because the Queue may update the information by the time the client
     * receives the event. For example, this may occur if the Queue is running
     * concurrently with the client.
     *
     * @param e QueueChangedEvent that contains the Queue source
     *
     * @see Queue
     * @see QueueChangedEvent
     */
    public void queueChanged(QueueChangedEvent e);
}
