/*
 * Forwards every EventBus call to two injected buses, always the bus qualified "guava" first and
 * the one qualified "async" second. Being @Primary, it is the bean that injection picks when an
 * EventBus is requested without a qualifier, while the two delegates stay reachable through their
 * qualifiers.
 */
package com.avast.business.eventbus;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Primary;

@Named
@Primary
public class EventBusImpl implements EventBus {

    private final EventBus guavaEventBus;
    private final EventBus asyncEventBus;

    @Inject
    public EventBusImpl(@Qualifier("async") EventBus asyncEventBus, @Qualifier("guava") EventBus guavaEventBus) {
        this.guavaEventBus = guavaEventBus;
        this.asyncEventBus = asyncEventBus;
    }

    @Override
    public void subscribe(Object subscriber) {
        guavaEventBus.subscribe(subscriber);
        asyncEventBus.subscribe(subscriber);
    }

    @Override
    public void subscribePostProcessor(Object subscriber) {
        guavaEventBus.subscribePostProcessor(subscriber);
        asyncEventBus.subscribePostProcessor(subscriber);
    }

    @Override
    public void unsubscribe(Object subscriber) {
        guavaEventBus.unsubscribe(subscriber);
        asyncEventBus.unsubscribe(subscriber);
    }

    @Override
    public void unsubscribePostProcessor(Object subscriber) {
        guavaEventBus.unsubscribePostProcessor(subscriber);
        asyncEventBus.unsubscribePostProcessor(subscriber);
    }

    /**
     * Publishing happens in sequence, so if the guava bus throws (GuavaEventBus rethrows
     * subscriber failures), the async bus never receives the event.
     */
    @Override
    public void publish(Object event) {
        guavaEventBus.publish(event);
        asyncEventBus.publish(event);
    }

}
