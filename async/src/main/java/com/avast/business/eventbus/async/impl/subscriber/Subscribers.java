/*
 * Keeps the registry of asynchronous event subscribers and hands queued events to them. register
 * asks an AnnotatedSubscriberFinder for the subscriber methods on an object. It records each event
 * class under its EventId string and maps original event classes to the internal classes
 * subscribed in their place. It then adds the subscribers, keyed by event class. execute later
 * finds subscribers by the runtime class of an AsyncEvent's payload and calls the one whose id the
 * event names. Two read-write locks guard the two multimaps; the EventId map is a concurrent map
 * read without locking.
 */
package com.avast.business.eventbus.async.impl.subscriber;

import com.avast.business.assertion.ArgumentAssertion;
import com.avast.business.eventbus.Empty;
import com.avast.business.eventbus.EventId;
import com.avast.business.eventbus.async.impl.model.AsyncEvent;
import com.avast.business.eventbus.async.repository.EventIdResolver;
import com.avast.business.exception.BusinessConsoleException;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

@Named
public class Subscribers implements EventIdResolver {

	private static final Logger LOGGER = LoggerFactory.getLogger(Subscribers.class);

	private final SubscriberFindingStrategy subscriberFindingStrategy;

	private final ReadWriteLock subscribersByTypeLock;
	private final ReadWriteLock domainInternalEventMappingLock;

	/**
	 * HashMultimap is not thread-safe, so every read and write of it here goes through
	 * subscribersByTypeLock.
	 */
	private final SetMultimap<Class<?>, EventSubscriber> subscribersByType;

	/**
	 * Concurrent map from EventId value to event class, read and written without either lock.
	 */
	private final Map<String, Class<?>> eventIdClazzMapping;
	/**
	 * Maps an original event class to the internal event classes subscribed for it; guarded by
	 * domainInternalEventMappingLock.
	 */
	private final SetMultimap<Class<?>, Class<?>> domainInternalEventMapping;


	public Subscribers() {
		this.subscriberFindingStrategy = new AnnotatedSubscriberFinder();
		this.subscribersByTypeLock = new ReentrantReadWriteLock();
		this.domainInternalEventMappingLock = new ReentrantReadWriteLock();
		this.subscribersByType = HashMultimap.create();
		this.eventIdClazzMapping = Maps.newConcurrentMap();
		this.domainInternalEventMapping = HashMultimap.create();
	}

	/**
	 * Returns a copy taken under the read lock, so callers can iterate it after the lock is
	 * released while other threads register; an unknown class yields an empty set.
	 */
	public Set<EventSubscriber> get(Class<?> eventClass) {
		ArgumentAssertion.mustNotBeNull(eventClass, "eventClass");
		subscribersByTypeLock.readLock().lock();
		try {
			return Sets.newHashSet(subscribersByType.get(eventClass));
		} finally {
			subscribersByTypeLock.readLock().unlock();
		}
	}

	public boolean isSubscriberRegistered(Class<?> eventClass) {
		ArgumentAssertion.mustNotBeNull(eventClass, "eventClass");
		subscribersByTypeLock.readLock().lock();
		try {
			return !subscribersByType.get(eventClass).isEmpty();
		} finally {
			subscribersByTypeLock.readLock().unlock();
		}
	}

	public Set<String> eventIds() {
		return Sets.newHashSet(eventIdClazzMapping.keySet());
	}

	public Set<String> subscribers() {
		subscribersByTypeLock.readLock().lock();
		try {
			return subscribersByType.values().stream().map(EventSubscriber::getSubscriberId).collect(Collectors.toSet());
		} finally {
			subscribersByTypeLock.readLock().unlock();
		}
	}

	/**
	 * Turns a stored EventId string back into its class and throws BusinessConsoleException for an
	 * id never registered, rather than returning null.
	 */
	@Override
	public Class<?> getEvent(String eventId) {
		ArgumentAssertion.mustNotBeNull(eventId, "EventId");

		Class<?> eventClass = eventIdClazzMapping.get(eventId);
		if (eventClass == null) {
			throw new BusinessConsoleException("AsyncEvent with EventId=[" + eventId + "] was not found.");
		}
		return eventClass;
	}

	@Override
	public boolean isRegisteredEvent(String eventId) {
		return eventIdClazzMapping.containsKey(eventId);
	}

	public Set<Class<?>> getInternalEventClazz(Class<?> companyEventClazz) {
		ArgumentAssertion.mustNotBeNull(companyEventClazz, "companyEventClazz");

		domainInternalEventMappingLock.readLock().lock();
		try {
			return Sets.newHashSet(domainInternalEventMapping.get(companyEventClazz));
		} finally {
			domainInternalEventMappingLock.readLock().unlock();
		}
	}

	public void register(Object subscriber) {
		ArgumentAssertion.mustNotBeNull(subscriber, "Subscriber");

		// An object with no subscriber methods is ignored and no map is touched.
		Multimap<Class<?>, EventSubscriber> subscribers = subscriberFindingStrategy.findAllSubscribers(subscriber);
		if (subscribers.isEmpty()) {
			return;
		}

		LOGGER.debug(String.format("Found AsyncSubscriber [%1$s].", subscribers.values()));
		registerEvents(subscribers.keySet());
		registerInternalEvents(subscribers);

		subscribersByTypeLock.writeLock().lock();
		try {
			// The duplicate check reads subscribersByType, so it runs under the same write lock as
			// putAll; this keeps another register call from slipping in between.
			checkDuplicatedSubscribes(subscribers.values());
			subscribersByType.putAll(subscribers);
		} finally {
			subscribersByTypeLock.writeLock().unlock();
		}
	}

	private void checkDuplicatedSubscribes(Collection<EventSubscriber> eventSubscribers) {
		// Example: three new subscribers with ids a, a and b give a set of two ids, and 3 != 2
		// makes the call throw.
		Set<String> newSubscribers = eventSubscribers.stream().map(EventSubscriber::getSubscriberId).collect(Collectors.toSet());
		if (eventSubscribers.size() != newSubscribers.size()) {
			throw new BusinessConsoleException("AsyncSubscriber with id=[" + eventSubscribers + "] is already registered.");
		}

		Set<String> alreadyRegisteredSubscribers = subscribersByType.values().stream().map(EventSubscriber::getSubscriberId).collect(Collectors.toSet());
		Sets.SetView<String> intersection = Sets.intersection(newSubscribers, alreadyRegisteredSubscribers);
		if(!intersection.isEmpty()){
			throw new BusinessConsoleException("AsyncSubscriber with id=[" + intersection + "] is already registered.");
		}
	}

	public void execute(AsyncEvent asyncEvent) {
		ArgumentAssertion.mustNotBeNull(asyncEvent, "AsyncEvent");

		// Lookup uses the payload's exact runtime class as the key. If no subscriber id matches
		// the event's, nothing is called.
		Set<EventSubscriber> eventSubscribers = get(asyncEvent.getEvent().getClass());
		for(EventSubscriber eventSubscriber : eventSubscribers) {
			if(asyncEvent.getEventSubscriberId().equals(eventSubscriber.getSubscriberId())){
				try {
					eventSubscriber.handleEvent(asyncEvent.getEvent());
				} catch (InvocationTargetException e) {
					throw new SubscriberException(asyncEvent, e);
				}
			}
		}
	}

	private void registerEvents(Set<Class<?>> events) {
		for (Class<?> event : events) {
			// Each subscribed event class needs a non-blank @EventId. Registering the same class
			// again under its id is allowed, but a different class under an id already taken
			// throws.
			EventId eventId = event.getAnnotation(EventId.class);

			if (eventId == null) {
				throw new IllegalStateException("Missing EventId annotation.");
			}

			String value = eventId.value();
			if (!StringUtils.hasText(value)) {
				throw new IllegalArgumentException("EventId must not be null or empty.");
			}

			Class<?> alreadyRegisteredEventClazz = eventIdClazzMapping.get(value);
			if (alreadyRegisteredEventClazz != null && !alreadyRegisteredEventClazz.equals(event)) {
				throw new BusinessConsoleException("AsyncEvent with EventId=[" + value + "] is already registered.");
			}

			eventIdClazzMapping.put(value, event);
		}
	}

	private void registerInternalEvents(Multimap<Class<?>, EventSubscriber> subscribers) {
		//Make list of related event to the company`s event.
		for (Class<?> eventClazz: subscribers.keys()) {
			Collection<EventSubscriber> eventSubscribers = subscribers.get(eventClazz);
			for (EventSubscriber eventSubscriber : eventSubscribers) {
				// When the original class is Empty or is the subscribed class itself, no internal
				// mapping is recorded.
				if (!eventSubscriber.getOriginalEventClazz().equals(Empty.class) && !eventSubscriber.getOriginalEventClazz().equals(eventClazz)) {
					domainInternalEventMappingLock.writeLock().lock();
					try {
						domainInternalEventMapping.put(eventSubscriber.getOriginalEventClazz(), eventClazz);
					} finally {
						domainInternalEventMappingLock.writeLock().unlock();
					}
				}
			}
		}
	}
}
