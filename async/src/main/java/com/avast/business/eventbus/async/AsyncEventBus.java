/*
 * Runs a publish-side event bus that turns each published event into stored pending events and has
 * a pool of worker threads process them later. publish expands the event through
 * AsyncEventService, gets back one id per derived event and hands the resulting PendingEvent
 * records to PendingEventStorage. start launches the AsyncEventExecutor workers, which read the
 * PendingEventQueue, and, when enabled, a scheduler that runs AsyncEventRecover periodically. stop
 * tears both down and clears the fields, so start can run again afterwards.
 */
package com.avast.business.eventbus.async;

import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.concurrent.ThreadTerminator;
import com.avast.business.config.DefaultSmartLifecycle;
import com.avast.business.eventbus.EventBus;
import com.avast.business.eventbus.SourcedEvent;
import com.avast.business.eventbus.async.impl.AsyncEventRecover;
import com.avast.business.eventbus.async.impl.AsyncEventService;
import com.avast.business.eventbus.async.impl.PendingEventStorage;
import com.avast.business.eventbus.async.impl.executor.AsyncEventExecutor;
import com.avast.business.eventbus.async.impl.executor.FixedThreadGroup;
import com.avast.business.eventbus.async.impl.model.PendingEvent;
import com.avast.business.eventbus.async.impl.subscriber.Subscribers;
import com.avast.business.eventbus.async.repository.PendingEventQueue;
import com.avast.business.eventbus.async.settings.AsyncEventSettings;
import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.execution.ExecutionEnvironment;
import com.avast.business.execution.ShardExecutionContext;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;

@Named
@Qualifier("async")
public class AsyncEventBus implements EventBus, DefaultSmartLifecycle {

    private static final Logger LOGGER = LoggerFactory.getLogger(AsyncEventBus.class);

    private final Subscribers subscribers;
    private final PendingEventQueue pendingEventQueue;
    private final AsyncEventSettings asyncEventSettings;
    private final AsyncEventService asyncEventService;
    private final AsyncEventRecover asyncEventRecover;
    private final PendingEventStorage pendingEventsStorage;

    /**
     * Null while stopped; start creates it only when null and stop nulls it, which is what guards
     * against starting the workers twice.
     */
    private FixedThreadGroup workerThreadGroup;
    private ScheduledExecutorService recoveryExecutor;

    @Inject
    public AsyncEventBus(
            PendingEventQueue pendingEventQueue,
            AsyncEventSettings asyncEventSettings,
            AsyncEventService asyncEventService,
            Subscribers subscribers,
            AsyncEventRecover asyncEventRecover,
            PendingEventStorage pendingEventsStorage) {
        this.pendingEventQueue = pendingEventQueue;
        this.asyncEventSettings = asyncEventSettings;
        this.asyncEventService = asyncEventService;
        this.subscribers = subscribers;
        this.asyncEventRecover = asyncEventRecover;
        this.pendingEventsStorage = pendingEventsStorage;
    }

    @Override
    public void subscribe(Object subscriber) {
        subscribers.register(subscriber);
    }

    @Override
    public void publish(Object event) {
        // An event with no derived events returns here before the SourcedEvent check below, so
        // such an event is dropped silently instead of being rejected.
        List<Object> eventsToPublish = asyncEventService.deriveRegisteredEvents(event);
        if (eventsToPublish.isEmpty()) {
            return;
        }

        // The source from SourcedEvent is needed to create the stored events, so any other type
        // that has derived events fails here.
        if (!(event instanceof SourcedEvent)) {
            throw new BusinessConsoleException(
                    "Only events that implement interface SourcedEvent can be published asynchronously.");
        }

        // Each id returned by create becomes one PendingEvent that carries the caller's shard
        // context and the time of its first allowed attempt.
        List<PendingEvent> pendingEvents = asyncEventService.create(((SourcedEvent) event).getSource(), eventsToPublish)
                .stream()
                .map(id -> new PendingEvent(actualShardContext(), id, firstAttempt()))
                .collect(Collectors.toList());

        // publish only hands the events to storage; it does not put anything on pendingEventQueue
        // itself.
        pendingEventsStorage.addPendingEvents(pendingEvents);
    }

    @Override
    public void subscribePostProcessor(Object subscriber) {}

    @Override
    public void unsubscribe(Object subscriber) {}

    @Override
    public void unsubscribePostProcessor(Object subscriber) {}

    @Override
    public void start() {
        // Workers start before recovery; recovery is skipped entirely when recoverEvents is false.
        startWorkerThreadGroup();
        startRecoverExecutor();
    }

    private void startRecoverExecutor() {
        if (!asyncEventSettings.isRecoverEvents()) {
            return;
        }

        if (recoveryExecutor != null) {
            LOGGER.warn("RecoveryExecutor is already running.");
            return;
        }

        recoveryExecutor = Executors.newSingleThreadScheduledExecutor();
        // The initial delay equals the period, so with a period of 5 the first recovery runs 5
        // minutes after start and each later run starts 5 minutes after the previous one ends.
        recoveryExecutor.scheduleWithFixedDelay(asyncEventRecover::execute,
                asyncEventSettings.getRecoverPeriodInMinutes(),
                asyncEventSettings.getRecoverPeriodInMinutes(),
                TimeUnit.MINUTES);
    }

    private void startWorkerThreadGroup() {
        if (workerThreadGroup != null) {
            LOGGER.warn("WorkerThreadGroup is already running.");
            return;
        }

        // Every worker built by the factory shares this bus's queue, settings and service, and the
        // group restarts dead workers on its monitoring period.
        workerThreadGroup = FixedThreadGroup.newStartedThreadGroup("AsyncEventExecutor", asyncEventSettings.getNumberOfExecutorsThread(),
                () -> new AsyncEventExecutor(pendingEventQueue, asyncEventSettings, asyncEventService),
                asyncEventSettings.getExecutorsMonitoringPeriodSeconds());
    }

    @Override
    public void stop() {
        // Workers are stopped before the recovery scheduler, the reverse of the start order.
        shutdownWorkerThreadGroup();
        shutdownRecoverExecutor();
    }

    private void shutdownRecoverExecutor() {
        if (recoveryExecutor != null) {
            ThreadTerminator.tryShutdownExecutor(recoveryExecutor);
            recoveryExecutor = null;
        }
    }

    private void shutdownWorkerThreadGroup() {
        if (workerThreadGroup != null) {
            workerThreadGroup.stop();
            workerThreadGroup = null;
        }
    }

    @Override
    public boolean isRunning() {
        // Only the worker group is checked, so the bus counts as running even when recovery is
        // disabled.
        return workerThreadGroup != null && workerThreadGroup.isRunning();
    }

    private long firstAttempt() {
        // With an initial delay of 30 seconds and a current time of T ms, the first attempt is T +
        // 30000; a worker that reads the event earlier waits until then.
        return System.currentTimeMillis()
                + TimeUnit.SECONDS.toMillis(asyncEventSettings.getInitialEventDelayInSeconds());
    }

    private ShardContext<?> actualShardContext() {
        // Taken from the publishing thread's execution context, so workers later load the event in
        // the shard it was published from.
        return ExecutionEnvironment.getExecutionContext(ShardExecutionContext.class)
                .getShardContext();
    }

}
