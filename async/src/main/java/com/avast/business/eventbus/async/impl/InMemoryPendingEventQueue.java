/*
 * Keeps pending events in a bounded local ArrayBlockingQueue, so they are not shared between
 * processes and are lost on restart. offer returns false instead of blocking when the queue is
 * full, while take blocks until an event is present.
 */
package com.avast.business.eventbus.async.impl;

import com.avast.business.eventbus.async.impl.model.PendingEvent;
import com.avast.business.eventbus.async.repository.PendingEventQueue;
import com.google.common.collect.Queues;

import java.util.concurrent.BlockingQueue;

public class InMemoryPendingEventQueue implements PendingEventQueue {

    private final BlockingQueue<PendingEvent> pendingEvents;

    public InMemoryPendingEventQueue(int capacity) {
        // The capacity must be at least 1, since ArrayBlockingQueue rejects anything smaller.
        this.pendingEvents = Queues.newArrayBlockingQueue(capacity);
    }

    @Override
    public boolean offer(PendingEvent pendingEvent) {
        return pendingEvents.offer(pendingEvent);
    }

    @Override
    public PendingEvent take() throws InterruptedException {
        return pendingEvents.take();
    }

    /**
     * Used outside the PendingEventQueue contract, for inspection, as is clear.
     */
    public int size() {
        return pendingEvents.size();
    }

    public void clear() {
        pendingEvents.clear();
    }

}
