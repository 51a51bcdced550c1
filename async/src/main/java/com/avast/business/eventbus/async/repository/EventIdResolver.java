package com.avast.business.eventbus.async.repository;

/**
 * Resolves event ids to event classes
 */
public interface EventIdResolver {

    /**
     * Returns true if the event with specified eventId can be processed by this instance
     *
     * @param eventId id of the event
     */
    boolean isRegisteredEvent(String eventId);

    /**
     * Retrieve the event class associated with the specified eventId
     *
     * @param eventId id of the event
     * @return class of the specified event
     */
    Class<?> getEvent(String eventId);

}
