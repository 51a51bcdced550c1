package com.avast.business.eventbus.async.repository;

import com.avast.business.eventbus.async.impl.model.PendingEvent;

/**
 * Queue of pending events
 */
public interface PendingEventQueue {

    /**
     * Inserts an event to the queue. Returns false if event cannot be inserted
     */
    boolean offer(PendingEvent event);

    /**
     * Blocks until an event can be taken from the queue and then returns the event
     */
    PendingEvent take() throws InterruptedException;

}
