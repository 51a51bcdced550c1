/*
 * Implements Guava's subscriber exception handler by logging each failure at error level, without
 * rethrowing. The message gives the event, the subscriber class and the method name. The logger is
 * named after the subscriber's class.
 */
package com.avast.business.eventbus.guava;

import com.google.common.eventbus.SubscriberExceptionContext;
import com.google.common.eventbus.SubscriberExceptionHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class LoggingExceptionHandler implements SubscriberExceptionHandler {

    @Override
    public void handleException(Throwable exception, SubscriberExceptionContext context) {
        String message = message(context);
        logger(context).error(message, exception);
    }

    private Logger logger(SubscriberExceptionContext context) {
        // A logger per subscriber class lets log configuration route or filter failures by the
        // class whose method threw.
        return LoggerFactory.getLogger(context.getSubscriber()
            .getClass());
    }

    private String message(SubscriberExceptionContext context) {
        Object event = event(context);
        Class<?> subscriber = subscriberType(context);
        String method = subscriberMethod(context);
        return String.format("An error occurred during handling an event %s on subscriber %s and method %s.", event, subscriber,
            method);
    }

    private Class<?> subscriberType(SubscriberExceptionContext context) {
        return context.getSubscriber()
            .getClass();
    }

    private String subscriberMethod(SubscriberExceptionContext context) {
        return context.getSubscriberMethod()
            .getName();
    }

    private Object event(SubscriberExceptionContext context) {
        return context.getEvent();
    }
}
