/*
 * Gathers subscriber failures into one EventError per thread, created on the first failure. The
 * publishing thread reads the failures with getError after posting, then resets them with
 * clearErrorState.
 */
package com.avast.business.eventbus.guava;

import com.google.common.eventbus.SubscriberExceptionContext;
import com.google.common.eventbus.SubscriberExceptionHandler;

import java.util.Optional;

class ErrorTrackingExceptionHandler implements SubscriberExceptionHandler {

    /**
     * Thread-local, so publishes running on different threads keep separate error state even
     * though one handler instance is shared.
     */
    private final ThreadLocal<EventError> eventErrorThreadLocal = new ThreadLocal<>();

    @Override
    public void handleException(Throwable exception, SubscriberExceptionContext context) {
        EventError eventError = eventErrorThreadLocal.get();

        if (eventError == null) {
            eventError = new EventError();
            eventErrorThreadLocal.set(eventError);
        }

        eventError.addException(exception, context);
    }

    Optional<EventError> getError() {
        return Optional.ofNullable(eventErrorThreadLocal.get());
    }

    void clearErrorState() {
        eventErrorThreadLocal.remove();
    }
}
