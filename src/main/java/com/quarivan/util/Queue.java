package com.quarivan.util;

import java.util.LinkedList;
import java.util.Vector;

/**
 * Queue provides the queue operations - enqueue and dequeue. A user must
 * implement the QueueChangedListener interface if the listner must be notified
 * of queue change events. The listener is notified via the queueChanged method.
 * Please note that this class does not provide multi-threading. It is
 * implemented as a simple data structure class.
 * @see QueueChangedEvent
 * @see QueueChangedListener
 */
public class Queue
{
    /**
     * Holds the queued objects.
     */
    protected LinkedList list = new LinkedList();

    /**
     * Passed to every QueueChangedEvent. setSource can replace it.
     */
    private Object source = this;

    /**
     * Vector of queue changed listeners.
     */
    private transient Vector queueChangedListeners = new Vector(1);

    /**
     * Enqueue the specified object.
     * @param obj Object to enqueue
     */
    public void enqueue(Object obj)
    {
        enqueue(null, obj);
    }

    /**
     * Enqueue the specified object with a tag. The tag is not stored.
     * @param tag Tag
     * @param obj Object to enqueue
     */
    public void enqueue(Object tag, Object obj)
    {

        list.addLast(obj);
        // Listeners are told after the object is in the list, so they see the new size.
        dispatchQueueChangedEvent();
    }

    /**
     * Dequeues and returns an object. It fails on an empty queue causing
     * an exception. Use isEmpty() to check if the queue is empty.
     *
     * @throws java.util.NoSuchElementException if queue is empty.
     */
    public Object dequeue()
    {
        // An empty queue throws NoSuchElementException here, before any event is sent, so
        // listeners never hear of a failed dequeue.
        Object obj = list.removeFirst();
        dispatchQueueChangedEvent();
        return obj;
    }

    /**
     * Sets the source object that is put in the QueueChangedEvent.
     * @param source Source object to use in QueueChangedEvent. The default
     *   is this object.
     * @see QueueChangedEvent
     */
    public void setSource(Object source)
    {
        // A null source makes every later change throw IllegalArgumentException while any listener
        // is registered, because EventObject rejects a null source.
        this.source = source;
    }

    /**
     * Returns the source object that is put in the QueueChangedEvent. The
     * default is this object.
     * @see QueueChangedEvent
     */
    public Object getSource()
    {
        return source;
    }

    /**
     * Returns the first object in the queue.
     * @throws java.util.NoSuchElementException if queue is empty.
     */
    public final Object peek()
    {
        return list.getFirst();
    }

    /**
     * Compares with equals. Returns -1 if absent and 0 for the head, which is the next object
     * dequeued.
     */
    public final int indexOf(Object obj)
    {
        return list.indexOf(obj);
    }

    /**
     * Returns the queue size.
     */
    public int size()
    {
        return list.size();
    }

    /**
     * Returns true if the queue is empty.
     */
    public boolean isEmpty()
    {
        return list.isEmpty();
    }

    /**
     * Add the queue changed listener. 
     * @param listener QueueChangedListener
     */
    public synchronized void addQueueChangedListener(QueueChangedListener listener)
    {
        queueChangedListeners.addElement(listener);
    }

    /**
     * Remove the queue changed listener. 
     * @param listener QueueChangedListener
     */
    public synchronized void removeQueueChangedListener(QueueChangedListener listener)
    {
        queueChangedListeners.removeElement(listener);
    }

    /**
     * Notfies the listeners that depend on this object for changes. This 
     * function should be called every time a change occurs in the queue.
     */
    private void dispatchQueueChangedEvent()
    {
        Vector v;
        int i=0;
        synchronized (this)
        {
            // Listeners are copied under the lock, so a listener may add or remove listeners
            // during dispatch without affecting this round.
            v = (Vector) queueChangedListeners.clone();
        }
        while (i < v.size())
        {
            QueueChangedListener listener = (QueueChangedListener) v.elementAt(i++);
            // Each listener gets its own event object.
            listener.queueChanged(new QueueChangedEvent(source));
        }
    }
}
