package com.quarivan.util;

import java.util.EventObject;

/**
 * QueueChangedEvent is like a wrapper around the source object. The source
 * object is the queue that sends the queueChanged event that in turn calls
 * the QueueChangedListener's queueChanged method and passes this event object.
 * The source object is then retrieved via the inherited getSource() method. 
 */
public class QueueChangedEvent extends EventObject
{
    /**
     * Contructs a QueueChangedEvent with the specified source parameter.
     * @param source Source object. In general, it is the source Queue.That is,
     * 	the Queue calls QueueChangedListener's queueChanged method and passes
     * 	QueueChangedEvent as a parameter.
     */
    public QueueChangedEvent(Object source)
    {
        // EventObject throws IllegalArgumentException on a null source, so every event carries a
        // non-null one.
        super(source);
    }
}
