/*
 * Accumulates the failures raised while one event is handled. Each failing subscriber is recorded
 * as "ClassName.methodName" with its throwable. getException then merges everything into a single
 * Throwable for the publisher.
 */
package com.avast.business.eventbus.guava;

import com.avast.business.exception.BusinessConsoleException;
import com.google.common.base.MoreObjects;
import com.google.common.eventbus.SubscriberExceptionContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
class EventError {

    private Object sourceEvent = null;
    private final List<Subscriber> failedSubscribers = new ArrayList<>();

    void addException(Throwable exception, SubscriberExceptionContext context) {
        // Only the first context sets the event, so a message still names one event when several
        // subscribers fail.
        if (sourceEvent == null) {
            sourceEvent = context.getEvent();
        }

        String subscriberName = String.format("%s.%s", context.getSubscriber().getClass().getName(), context.getSubscriberMethod()
            .getName());
        failedSubscribers.add(new Subscriber(subscriberName, exception));
    }

    /**
     * Returns the first recorded Error unchanged, so fatal errors are not hidden behind a wrapper.
     * Otherwise it builds a BusinessConsoleException whose message lists every failed subscriber.
     * Every other recorded throwable is attached as suppressed. Example: an IOException then an
     * OutOfMemoryError yields the OutOfMemoryError with the IOException suppressed.
     */
    Throwable getException() {

        Optional<Subscriber> errorExceptionSubscriber = failedSubscribers.stream()
            .filter(subscriber -> subscriber.getException() instanceof Error)
            .findFirst();
        Throwable finalException;

        if (errorExceptionSubscriber.isPresent()) {
            finalException = errorExceptionSubscriber.get().getException();
        } else {
            finalException = new BusinessConsoleException(String.format("Handling of Event [%s] failed in subscriber(s): %s", sourceEvent,
                failedSubscribers));
        }

        failedSubscribers.forEach(subscriber -> {
            // a throwable cannot suppress itself
            if (subscriber.getException() != finalException) {
                finalException.addSuppressed(subscriber.getException());
            }
        });

        return finalException;
    }

    /**
     * The toString output is what appears in the BusinessConsoleException message: the subscriber
     * name plus the exception message, without a stack trace.
     */
    private class Subscriber {

        private final String name;
        private final Throwable exception;

        private Subscriber(String name, Throwable exception) {
            this.name = name;
            this.exception = exception;
        }

        public String getName() {
            return name;
        }

        public Throwable getException() {
            return exception;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("exceptionMessage", exception.getMessage())
                .toString();
        }
    }

}
