/*
 * Buffers pending events per thread until the surrounding transaction ends. addPendingEvents
 * accumulates events in a thread-local wrapper; afterCommit offers every buffered event to
 * PendingEventQueue in insertion order and clears the buffer, while onError drops the buffer
 * without offering anything.
 */
package com.avast.business.eventbus.async.mybatis;

import com.avast.business.eventbus.async.impl.PendingEventStorage;
import com.avast.business.eventbus.async.impl.model.PendingEvent;
import com.avast.business.eventbus.async.repository.PendingEventQueue;
import com.avast.business.persistence.mybatis.transaction.TransactionListener;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Simple implementation for {@link PendingEventStorage}. This implementation stores every pending event to thread local.
 * <p>
 * Implementation of {@link TransactionListener} ensures, that pending events are offered to the {@link PendingEventQueue} after
 * commit and discarded on error.
 */
@Named
public class ThreadLocalPendingEventsStorage implements PendingEventStorage, TransactionListener
{

    private final PendingEventQueue pendingEventQueue;

    /**
     * Holds the current thread's buffer; null means nothing is pending. Each thread sees only its
     * own events.
     */
    private final ThreadLocal<WrappedPendingEvent> pendingEventsToCommit = new ThreadLocal<>();

    @Inject
    public ThreadLocalPendingEventsStorage(PendingEventQueue pendingEventQueue)
    {
        this.pendingEventQueue = pendingEventQueue;
    }

    @Override
    public void addPendingEvents(List<PendingEvent> newPendingEvents)
    {
        // A new list merges old and new events, so repeated calls append: adding [a] then [b, c]
        // leaves [a, b, c].
        List<PendingEvent> allPendingEvents = new ArrayList<>();

        if (pendingEventsToCommit.get() != null)
        {
            allPendingEvents.addAll(pendingEventsToCommit.get().pendingEvents());
        }
        allPendingEvents.addAll(newPendingEvents);

        pendingEventsToCommit.set(new WrappedPendingEvent(allPendingEvents));
    }

    @Override
    public void afterCommit()
    {
        final WrappedPendingEvent pendingEventsToCommit = this.pendingEventsToCommit.get();
        if (pendingEventsToCommit == null)
        {
            return;
        }

        try
        {
            // The finally below clears the buffer even if an offer throws, so the remaining events
            // are dropped rather than kept for a later commit.
            pendingEventsToCommit.pendingEvents().forEach(pendingEventQueue::offer);
        }
        finally
        {
            this.pendingEventsToCommit.remove();
        }
    }

    @Override
    public void onError(Exception e)
    {
        if (pendingEventsToCommit.get() == null)
        {
            return;
        }

        pendingEventsToCommit.remove();
    }

    /**
     * Keeps its own copy of the list passed in, so later changes to the caller's list do not
     * affect the buffer.
     */
    private static final class WrappedPendingEvent
    {

        private final List<PendingEvent> pendingEvents = Lists.newArrayList();

        WrappedPendingEvent(List<PendingEvent> pendingEvents)
        {
            this.pendingEvents.addAll(pendingEvents);
        }

        List<PendingEvent> pendingEvents()
        {
            return pendingEvents;
        }

    }

}
