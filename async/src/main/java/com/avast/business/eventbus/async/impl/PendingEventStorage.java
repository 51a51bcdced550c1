package com.avast.business.eventbus.async.impl;

import com.avast.business.eventbus.async.impl.model.PendingEvent;

import java.util.List;

public interface PendingEventStorage {

    /**
     * Adds a collection of pending events
     */
    void addPendingEvents(List<PendingEvent> pendingEvents);

}
