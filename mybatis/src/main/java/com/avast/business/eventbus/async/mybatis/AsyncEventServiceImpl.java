/*
 * Stores, reads and runs asynchronous event deliveries on top of AsyncEventRepository. create
 * expands each published event into one AsyncEvent per registered subscriber and persists them;
 * getByIdAndStale later loads a given event plus a batch of stale ones, stamps a fresh lastRead on
 * all of them and splits the requested event from the rest; execute then runs the subscribers for
 * one event and deletes its record. deriveRegisteredEvents builds the list that create expects.
 */
package com.avast.business.eventbus.async.mybatis;

import com.avast.business.assertion.ArgumentAssertion;
import com.avast.business.eventbus.async.impl.AsyncEventService;
import com.avast.business.eventbus.async.impl.EventModelMapper;
import com.avast.business.eventbus.async.impl.model.AsyncEvent;
import com.avast.business.eventbus.async.impl.model.AsyncEventResult;
import com.avast.business.eventbus.async.impl.subscriber.EventSubscriber;
import com.avast.business.eventbus.async.impl.subscriber.Subscribers;
import com.avast.business.eventbus.async.mybatis.repository.AsyncEventRepository;
import com.avast.business.eventbus.async.settings.AsyncEventSettings;
import com.avast.business.execution.ExecutionEnvironment;
import com.avast.business.execution.ShardExecutionContext;
import com.avast.business.id.IdUtil;
import com.avast.business.persistence.mybatis.transaction.annotation.SpringTransactional;
import com.google.common.collect.Lists;
import com.google.protobuf.ByteString;

import io.micrometer.core.annotation.Timed;

import java.time.Clock;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
@SpringTransactional
public class AsyncEventServiceImpl implements AsyncEventService
{
    private static final Logger LOGGER = LoggerFactory.getLogger(AsyncEventServiceImpl.class);

    private static final String ASYNC_EVENT_NOT_FOUND = "AsyncEvent[%s] not found.";

    private final EventModelMapper eventModelMapper;
    private final Subscribers subscribers;
    private final AsyncEventRepository asyncEventRepository;
    /**
     * Supplies the stale period, used both to select stale events and to decide expiry in execute,
     * and the per-select batch limit.
     */
    private final AsyncEventSettings asyncEventSettings;
    private final Clock clock;

    @Inject
    public AsyncEventServiceImpl(Subscribers subscribers, AsyncEventRepository asyncEventRepository,
        AsyncEventSettings asyncEventSettings, Clock clock, EventModelMapper eventModelMapper)
    {
        this.subscribers = subscribers;
        this.asyncEventRepository = asyncEventRepository;
        this.asyncEventSettings = asyncEventSettings;
        this.clock = clock;
        this.eventModelMapper = eventModelMapper;
    }

    @Timed
    @Override
    public List<ByteString> create(ByteString companyId, List<Object> eventsToPublish)
    {
        // Both arguments are required; an empty event list is allowed and yields no stored events
        // and an empty id list.
        ArgumentAssertion.mustNotBeNull(companyId, "CompanyId");
        ArgumentAssertion.mustNotBeNull(eventsToPublish, "EventsToPublish");

        List<AsyncEvent> asyncEvents = generateAsyncEvent(companyId, eventsToPublish);
        return asyncEventRepository.create(asyncEvents);
    }

    /**
     * Reads the {@link AsyncEvent} with the given id together with stale events, which should be processed again. The
     * <code>lastRead</code> timestamp of all read events is refreshed.
     *
     * @param id
     *            Id of event to process.
     * @return the event with the given id (or <code>null</code> if not found) and the stale events
     */
    @Timed
    @Override
    public AsyncEventResult getByIdAndStale(ByteString id)
    {
        List<AsyncEvent> asyncEvents = asyncEventRepository.getByIdAndStale(id, asyncEventSettings.getStalePeriodInMinutes(),
            asyncEventSettings.getMaxNumberOfEventsInOneSelect());
        // An empty result means neither the requested event nor any stale event was found, so
        // nothing is refreshed.
        if (asyncEvents.isEmpty())
        {
            LOGGER.info(String.format(ASYNC_EVENT_NOT_FOUND, IdUtil.idAsString(id)));
            return AsyncEventResult.EMPTY;
        }

        // update events we've just read
        asyncEvents = refreshLastRead(asyncEvents);

        // find received event
        Optional<AsyncEvent> maybePendingAsyncEvent = asyncEvents.stream().filter(asyncEvent -> asyncEvent.getId().equals(id))
            .findFirst();
        // The requested event can be absent while stale events were found, for example after
        // execute already deleted it; the stale events are still returned, with null as the
        // pending event.
        if (!maybePendingAsyncEvent.isPresent())
        {
            LOGGER.info(String.format(ASYNC_EVENT_NOT_FOUND, IdUtil.idAsString(id)));
        }

        List<AsyncEvent> staleAsyncEvents = asyncEvents.stream().filter(asyncEvent -> !asyncEvent.getId().equals(id))
            .collect(Collectors.toList());
        return new AsyncEventResult(maybePendingAsyncEvent.orElse(null), staleAsyncEvents);
    }

    @Timed
    @Override
    public void moveToTrash(ByteString eventId)
    {
        // The repository flags the record as failed instead of deleting it, and does nothing when
        // the id is unknown.
        asyncEventRepository.moveToTrash(eventId);
    }

    /**
     * Records are deleted only after subscribers.execute returns; if it throws, delete is not
     * reached and the record stays stored, so a later stale select can pick it up again.
     */
    @Timed
    @Override
    public void execute(AsyncEvent event)
    {
        // check, if async event has already expired or not
        if (event.getLastRead() < clock.millis() - TimeUnit.MINUTES.toMillis(asyncEventSettings.getStalePeriodInMinutes()))
        {
            // Example: with a stale period of 10 minutes and now at 1,000,000 ms, the threshold is
            // 400,000 ms, so an event last read at 399,999 ms is skipped here without running
            // subscribers or deleting it. Events fresh from getByIdAndStale carry the new lastRead
            // and pass.
            LOGGER.warn("Event [{}] has expired", event);
            return;
        }

        // event is publishable
        subscribers.execute(event);

        // when everything is OK, remove the event
        asyncEventRepository.delete(event.getId());
    }

    /**
     * For given list of {@link AsyncEvent}s, update their <code>lastRead</code> timestamp.
     *
     * @param asyncEvents
     *            events to refresh
     * @return the refreshed events
     */
    private List<AsyncEvent> refreshLastRead(List<AsyncEvent> asyncEvents)
    {
        final long newLastRead = clock.millis();
        final List<AsyncEvent> updated = asyncEvents.stream().map(asyncEvent -> asyncEvent.refreshLastRead(newLastRead))
            .collect(Collectors.toList());
        // Persisting the new lastRead before returning means execute's expiry check sees these
        // events as just read; callers must use the returned list.
        asyncEventRepository.update(updated);
        return updated;
    }

    @Override
    public List<Object> deriveRegisteredEvents(Object event)
    {
        ArgumentAssertion.mustNotBeNull(event, "CompanyEvent");

        List<Object> eventsToPublish = Lists.newArrayList();

        // add event itself (if some subscriber is registered for it)
        if (subscribers.isSubscriberRegistered(event.getClass()))
        {
            // The original event is added only when some subscriber listens to its own class, so
            // the result can hold only mapped internal events, or be empty.
            eventsToPublish.add(event);
        }

        // derive all internal events
        Set<Class<?>> internalEventClazzSet = subscribers.getInternalEventClazz(event.getClass());

        // map the event to each internal event and add it to the list
        for (Class<?> internalEventClazz : internalEventClazzSet)
        {
            Object mappedEvent = eventModelMapper.map(event, internalEventClazz);
            eventsToPublish.add(mappedEvent);
        }
        return eventsToPublish;
    }

    private List<AsyncEvent> generateAsyncEvent(ByteString companyId, List<Object> eventsToPublish)
    {
        // The shard execution context is read once and attached to every generated event, so all
        // of them carry the caller's context.
        ShardExecutionContext executionContext = ExecutionEnvironment
            .getExecutionContext(ShardExecutionContext.class);

        List<AsyncEvent> asyncEvents = Lists.newArrayList();
        for (Object event : eventsToPublish)
        {
            // One AsyncEvent is created per event and subscriber pair: two events with three and
            // zero subscribers produce three AsyncEvents, all for the first event.
            for (EventSubscriber eventSubscriber : subscribers.get(event.getClass()))
            {
                AsyncEvent asyncEvent = new AsyncEvent(companyId, executionContext, eventSubscriber.getSubscriberId(), event,
                    clock.millis());
                asyncEvents.add(asyncEvent);
            }
        }
        return asyncEvents;
    }

}
