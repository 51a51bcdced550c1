/*
 * Adapts Guava's EventBus to the EventBus interface with two Guava buses, one for ordinary
 * subscribers and one for post processors. Both buses share a single
 * ErrorTrackingExceptionHandler. publish posts to the ordinary bus, then to the post-processing
 * bus, then collects the errors gathered on the current thread. It clears that state and rethrows
 * one combined failure.
 */
package com.avast.business.eventbus.guava;

import com.avast.business.eventbus.EventBus;
import com.avast.business.exception.BusinessConsoleException;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.SubscriberExceptionHandler;
import com.google.common.util.concurrent.MoreExecutors;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.concurrent.Executor;

import javax.inject.Named;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.util.ReflectionUtils;

/**
 * Event bus implementation based on Guava's {@link com.google.common.eventbus.EventBus}.
 * 
 * The bus posts all events synchronously in caller thread.
 * 
 * Exception handling. Exceptions thrown by subscribers are collected during publishing and then rethrown to the publishing thread:
 * an {@code Error} or {@code RuntimeException} is rethrown as is, anything else is wrapped in {@code BusinessConsoleException}.
 * 
 */
@Named
@Qualifier(value="guava")
public class GuavaEventBus implements EventBus {

    private final Logger LOGGER = LoggerFactory.getLogger(GuavaEventBus.class);

    private final com.google.common.eventbus.EventBus eventBus;

    private final com.google.common.eventbus.EventBus postProcessingEventBus;

    /**
     * Shared by both buses, so failures from subscribers and from post processors of the same
     * publish end up in one EventError.
     */
    private final ErrorTrackingExceptionHandler exceptionHandler = new ErrorTrackingExceptionHandler();

    /**
     * Create the event bus. Customization of exceptions handling is not allowed.
     */
    public GuavaEventBus() {
        this.eventBus = newInstance(exceptionHandler);
        this.postProcessingEventBus = newInstance(exceptionHandler);
    }

    // builds the Guava EventBus through its non-public constructor with an immediate dispatcher and the given handler
    @SneakyThrows
    private com.google.common.eventbus.EventBus newInstance(SubscriberExceptionHandler handler) {
        // Dispatcher is not public, so its class is loaded by name. Its immediate() factory is
        // invoked with a null target, as a static method.
        Class<?> dispatcherClass = Class.forName("com.google.common.eventbus.Dispatcher");
        Constructor<com.google.common.eventbus.EventBus> constructor = ReflectionUtils.accessibleConstructor(
            com.google.common.eventbus.EventBus.class, String.class, Executor.class, dispatcherClass,
            SubscriberExceptionHandler.class);

        Method immediateMethod = ReflectionUtils.findMethod(dispatcherClass, "immediate");
        ReflectionUtils.makeAccessible(immediateMethod);
        Object dispatcher = ReflectionUtils.invokeMethod(immediateMethod, null);

        // directExecutor runs every subscriber on the publishing thread, which the thread-local
        // error tracking depends on to see the failures afterwards.
        return constructor.newInstance("default", MoreExecutors.directExecutor(), dispatcher, handler);
    }

    @Override
    public void subscribe(Object subscriber) {
        Preconditions.checkArgument(subscriber != null, "Subscriber must not be null.");
        LOGGER.debug("Subscribing [{}] subscriber to EventBus.", subscriber);
        eventBus.register(subscriber);
    }

    @Override
    public void subscribePostProcessor(Object subscriber) {
        Preconditions.checkArgument(subscriber != null, "Post processor subscriber must not be null.");
        postProcessingEventBus.register(subscriber);
    }

    @Override
    public void unsubscribe(Object subscriber) {
        Preconditions.checkArgument(subscriber != null, "Subscriber must not be null.");
        // Guava rejects unregistering an object that was never registered with an
        // IllegalArgumentException.
        eventBus.unregister(subscriber);
    }

    @Override
    public void unsubscribePostProcessor(Object subscriber) {
        Preconditions.checkArgument(subscriber != null, "Post processing subscriber must not be null.");
        postProcessingEventBus.unregister(subscriber);
    }

    @Override
    public void publish(Object event) {
        Preconditions.checkArgument(event != null, "Event to be published must not be null.");
        LOGGER.debug("Event [{}] published to EventBus.", event);

        Optional<EventError> eventError = Optional.empty();

        try {
            // Subscriber exceptions do not escape post: Guava passes them to exceptionHandler.
            // Post processors therefore still run after an ordinary subscriber fails.
            eventBus.post(event);
            postProcessingEventBus.post(event);
            eventError = exceptionHandler.getError();
        } finally {
            // Cleared in finally, so the errors of this publish cannot leak into a later publish
            // on the same thread, even if something escapes post.
            exceptionHandler.clearErrorState();
        }

        if (eventError.isPresent()) {
            Throwable exception = eventError.get()
                .getException();
            LOGGER.debug(String.format("Processing of Event [%s] failed, throwing Exception.", event), exception);

            // EventError yields either the first Error or a BusinessConsoleException. Runtime
            // exceptions and errors are rethrown unchanged. Any other throwable is wrapped,
            // keeping its message and itself as the cause.
            if (exception instanceof RuntimeException) {
                throw (RuntimeException) exception;
            } else if (exception instanceof Error) {
                throw (Error) exception;
            } else {
                throw new BusinessConsoleException(exception.getMessage(), exception);
            }
        }
    }

}
