/*
 * Contract the bus and workers rely on to derive events to send, store them under ByteString ids,
 * load an event with stale ones, execute one and move a failed one to trash.
 */
package com.avast.business.eventbus.async.impl;

import com.avast.business.eventbus.async.impl.model.AsyncEvent;
import com.avast.business.eventbus.async.impl.model.AsyncEventResult;
import com.google.protobuf.ByteString;

import java.util.List;

public interface AsyncEventService {

    List<Object> deriveRegisteredEvents(Object event);

    List<ByteString> create(ByteString source, List<Object> events);

    AsyncEventResult getByIdAndStale(ByteString eventId);

    void moveToTrash(ByteString eventId);

    void execute(AsyncEvent asyncEvent);

}
