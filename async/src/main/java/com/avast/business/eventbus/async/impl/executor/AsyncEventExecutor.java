/*
 * Worker loop that takes pending events from the queue, waits until each is due, loads it together
 * with stale events within its shard and executes them in each event's own execution context. A
 * failing pending event is re-queued with a linearly growing delay until the retry limit is
 * reached, then moved to trash. A failing stale event is moved to trash at once. The loop ends on
 * interruption or when Hazelcast is no longer active; any other exception is logged and the loop
 * continues.
 */
package com.avast.business.eventbus.async.impl.executor;

import com.avast.business.eventbus.async.impl.AsyncEventService;
import com.avast.business.eventbus.async.impl.model.AsyncEvent;
import com.avast.business.eventbus.async.impl.model.AsyncEventResult;
import com.avast.business.eventbus.async.impl.model.PendingEvent;
import com.avast.business.eventbus.async.repository.PendingEventQueue;
import com.avast.business.eventbus.async.settings.AsyncEventSettings;
import com.avast.business.execution.ExecutionContext;
import com.avast.business.execution.ExecutionEnvironment;
import com.avast.business.execution.ShardExecutionContextImpl;
import com.hazelcast.core.HazelcastInstanceNotActiveException;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extracts a {@link PendingEvent} from a queue and executes it
 */
public class AsyncEventExecutor implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(AsyncEventExecutor.class);
    private static final String MSG_THREAD_INTERRUPTED = "Thread [%s] was interrupted.";

    private final PendingEventQueue pendingEventQueue;
    private final AsyncEventSettings asyncEventSettings;
    private final AsyncEventService asyncEventService;

    public AsyncEventExecutor(
            PendingEventQueue pendingEventQueue,
            AsyncEventSettings asyncEventSettings,
            AsyncEventService asyncEventService) {
        this.pendingEventQueue = pendingEventQueue;
        this.asyncEventSettings = asyncEventSettings;
        this.asyncEventService = asyncEventService;
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            // Declared outside the try so the generic catch can log which event failed; it is
            // still null if take itself failed.
            PendingEvent pendingEvent = null;
            try {
                pendingEvent = getNextPendingEvent();

                LOGGER.debug(String.format("Event [%s] read from queue and ready to be executed.", pendingEvent));

                // A pending event that is not yet due has either been re-queued or been waited
                // for; only in the first case does the loop move on to the next event.
                if (!isTimeToExecute(pendingEvent)) {
                    continue;
                }

                AsyncEventResult asyncEventResult = retrievePendingAndStaleEvents(pendingEvent);

                // EMPTY means there is nothing to run, for instance when the stored event no
                // longer exists.
                if (AsyncEventResult.EMPTY.equals(asyncEventResult)) {
                    continue;
                }

                if (asyncEventResult.getPendingAsyncEvent().isPresent()) {
                    executePendingEvent(asyncEventResult.getPendingAsyncEvent().get(), pendingEvent);
                }

                // Stale events run even when the pending event itself was not found.
                executeStaleEvents(asyncEventResult);

            } catch (InterruptedException e) {
                // This exception is expected in cases when the AsyncEventExecutor is idle, blocked
                // in PendingEventQueue#take call
                Thread.currentThread().interrupt();
                break;
            } catch (HazelcastInstanceNotActiveException e) {
                // Exception is expected after shutdown
                LOGGER.info("Hazelcast not active, exiting AsyncEventExecutor Thread.", e);
                break;
            } catch (Exception e) {
                LOGGER.error(
                        "An exception has occurred while processing event [{}]",
                        pendingEvent,
                        e);
            }

            // Catches an interrupt flag set during processing that did not surface as
            // InterruptedException, so the thread still stops.
            if (Thread.currentThread().isInterrupted()) {
                LOGGER.info(String.format(MSG_THREAD_INTERRUPTED, Thread.currentThread().getName()));
                break;
            }
        }
    }

    private void executeStaleEvents(AsyncEventResult asyncEventResult) {
        for (AsyncEvent staleAsyncEvent : asyncEventResult.getStaleAsyncEvents()) {
            ExecutionContext executionContext = staleAsyncEvent.getExecutionContext();
            ExecutionEnvironment.inExecutionContext(executionContext).run(() -> {
                try {
                    asyncEventService.execute(staleAsyncEvent);
                } catch (Exception e) {
                    // Stale events get no retry: the first failure sends them to trash.
                    asyncEventService.moveToTrash(staleAsyncEvent.getId());
                    LOGGER.error("Stale" + formattedException(staleAsyncEvent, e), e);
                }
            });
        }
    }

    private void executePendingEvent(AsyncEvent asyncEvent, PendingEvent pendingEvent) {
        ExecutionContext executionContext = asyncEvent.getExecutionContext();
        ExecutionEnvironment.inExecutionContext(executionContext).run(() -> {
            try {
                asyncEventService.execute(asyncEvent);
            } catch (Exception e) {
                // Failures are caught inside the execution context, so they never reach the run
                // loop's generic catch.
                reTryFailedPendingEvent(asyncEvent, pendingEvent, e);
            }
        });

    }

    /**
     * Loads the pending event together with stale events, within the shard context of the pending event.
     */
    private AsyncEventResult retrievePendingAndStaleEvents(PendingEvent pendingEvent) {
        // Loading runs in the shard captured at publish time, because the stored event must be
        // read from that shard.
        ExecutionContext executionContext = new ShardExecutionContextImpl(pendingEvent.getShardContext());
        return ExecutionEnvironment.inExecutionContext(executionContext).call(() -> {
            LOGGER.debug(String.format("Executing an event. [%s]", pendingEvent));
            return asyncEventService.getByIdAndStale(pendingEvent.getEventId());
        });
    }

    private boolean isTimeToExecute(PendingEvent pendingEvent) throws InterruptedException {
        long currentTime = System.currentTimeMillis();
        if (pendingEvent.getNextRetryAttempt() > currentTime) {
            // With maxSleep 60 and a due time 150 seconds away, the event goes back on the queue
            // and the thread sleeps 60 seconds; with 20 seconds left it sleeps 20 and then
            // executes.
            if (pendingEvent.getNextRetryAttempt() - currentTime >
                    TimeUnit.SECONDS.toMillis(asyncEventSettings.getMaxSleepInSeconds())) {
                // Re-queueing lets other events be read while this thread sleeps, instead of
                // holding one event for a long wait.
                pendingEventQueue.offer(pendingEvent);
                Thread.sleep(TimeUnit.SECONDS.toMillis(asyncEventSettings.getMaxSleepInSeconds()));
                return false;
            }
            Thread.sleep(pendingEvent.getNextRetryAttempt() - currentTime);
        }
        return true;
    }

    private PendingEvent getNextPendingEvent() throws InterruptedException {
        PendingEvent pendingEvent;
        // Keeps taking until a non-null event comes back, so the callers never see null.
        do {
            pendingEvent = pendingEventQueue.take();
        } while (pendingEvent == null);

        return pendingEvent;
    }

    private void reTryFailedPendingEvent(AsyncEvent asyncEvent, PendingEvent pendingEvent, Exception e) {
        if (pendingEvent != null) {
            int retry = pendingEvent.getRetryAttempts();
            // With maxRetryCount 3, an event runs at most four times: the first try plus three
            // retries.
            if (retry < asyncEventSettings.getMaxRetryCount()) {
                pendingEvent.setRetryAttempts(retry + 1);
                // The delay grows linearly: with a 10 second interval, retries are due 10, 20 and
                // 30 seconds after the respective failures.
                pendingEvent.setNextRetryAttempt(
                        System.currentTimeMillis() +
                                ((retry + 1) * TimeUnit.SECONDS.toMillis(asyncEventSettings.getRetryIntervalInSeconds())));
                pendingEventQueue.offer(pendingEvent);
                LOGGER.warn(String.format("Event [%s] was re-queued because of [%s].",
                        pendingEvent,
                        e),
                        e);
            } else {
                asyncEventService.moveToTrash(pendingEvent.getEventId());
                LOGGER.error(formattedException(asyncEvent, e), e);
            }
        }
    }

    private String formattedException(AsyncEvent event, Exception e) {
        // When getRootCause yields null, the exception's own message is used instead.
        Optional<Throwable> maybeRootCause = Optional.ofNullable(ExceptionUtils.getRootCause(e));

        String rootCauseMessage;
        if (maybeRootCause.isPresent()) {
            rootCauseMessage = maybeRootCause.get().getMessage();
        } else {
            rootCauseMessage = e.getMessage();
        }

        return String.format("AsyncEvent: rootCause=[%s] eventSubscriberId=[%s] eventName=[%s]",
                rootCauseMessage,
                event.getEventSubscriberId(),
                event.getEvent().getClass().getSimpleName());
    }

}
