package com.avast.business.eventbus;

/**
 * Event bus is interface for publishing and subscribing to all events in system. All event handling methods have single parameter specifying type of 
 * event to be handled (handled events). Classes containing such methods should be subscribed in order to receive events.
 * 
 * @see Event
 */
public interface EventBus {
    /**
     * Subscribe to event bus.
     */
    void subscribe(Object subscriber);

    /**
     * Subscribe event bus post processor.
     */
    void subscribePostProcessor(Object subscriber);

    /**
     * Unsubscribe from event bus.
     */
    void unsubscribe(Object subscriber);

    /**
     * Unsubscribe from event bus post processors.
     */
    void unsubscribePostProcessor(Object subscriber);

    /**
     * Publish event to subscribers.
     */
    void publish(Object event);
}
