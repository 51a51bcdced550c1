/*
 * Binds one target object to one reflective method, together with the id and handle class read
 * from its annotation. handleEvent calls the method with the event. Equality is target identity
 * plus an equal Method, so two distinct targets that are equal by value stay separate in hash
 * collections such as the finder's HashMultimap.
 */
package com.avast.business.eventbus.async.impl.subscriber;

import com.avast.business.eventbus.AsyncSubscriber;
import com.google.common.base.MoreObjects;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

/**
 * One {@link AsyncSubscriber} method bound to the object that declares it.
 */
public class EventSubscriber {

	/**
	 * Compared by identity in equals and hashed by identity in hashCode.
	 */
	private final Object target;
	private final Method method;
	private final String subscriberId;
	private final Class<?> originalEventClazz;

	EventSubscriber(Object target, Method method, AsyncSubscriber annotation) {
		this.target = target;
		this.method = method;
		this.subscriberId = annotation.id();
		this.originalEventClazz = annotation.handle();
		// Done once here so that private methods, or methods of non-public classes, can be invoked
		// later without an access check failing.
		this.method.setAccessible(true);
	}

	public String getSubscriberId() {
		return subscriberId;
	}

	/**
	 * The class named in {@link AsyncSubscriber#handle()}: the event that is mapped onto the one the method takes.
	 */
	public Class<?> getOriginalEventClazz() {
		return originalEventClazz;
	}

	/**
	 * Anything the subscriber method throws reaches the caller wrapped in
	 * InvocationTargetException. An event of the wrong type makes Method.invoke throw an unchecked
	 * IllegalArgumentException.
	 */
	public void handleEvent(Object event) throws InvocationTargetException {
		try {
			method.invoke(target, event);
		} catch (IllegalAccessException e) {
			// Access failures become unchecked, so callers handle only the subscriber's own
			// exceptions.
			throw new IllegalStateException("Subscriber method [" + method + "] is not accessible.", e);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof EventSubscriber)) {
			return false;
		}
		EventSubscriber that = (EventSubscriber) o;
		return target == that.target && method.equals(that.method);
	}

	@Override
	public int hashCode() {
		// The identity hash matches the identity comparison in equals, even when the target
		// overrides its own hashCode.
		return Objects.hash(System.identityHashCode(target), method);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("subscriberId", subscriberId)
			.add("method", method)
			.toString();
	}
}
