/*
 * Pairs an optional pending AsyncEvent with a list of stale ones, so a caller gets both from one
 * lookup. Equality compares both parts.
 */
package com.avast.business.eventbus.async.impl.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Result which contains at most one pending event and zero or more stale events.
 */
public class AsyncEventResult {

	/**
	 * Shared instance with no pending event and an empty, unmodifiable stale list;
	 * getPendingAsyncEvent on it yields Optional.empty().
	 */
	public static final AsyncEventResult EMPTY = new AsyncEventResult(null, Collections.emptyList());

	private final AsyncEvent pendingAsyncEvent;

	private final List<AsyncEvent> staleAsyncEvents;

	public AsyncEventResult(AsyncEvent pendingAsyncEvent, List<AsyncEvent> staleAsyncEvents) {
		this.pendingAsyncEvent = pendingAsyncEvent;
		this.staleAsyncEvents = staleAsyncEvents;
	}

	/**
	 * The field may be null, as in EMPTY, so it is exposed only through an Optional.
	 */
	public Optional<AsyncEvent> getPendingAsyncEvent() {
		return Optional.ofNullable(pendingAsyncEvent);
	}

	public List<AsyncEvent> getStaleAsyncEvents() {
		return staleAsyncEvents;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("pendingAsyncEvent", pendingAsyncEvent)
				.add("staleAsyncEvents", staleAsyncEvents)
				.toString();
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(pendingAsyncEvent, staleAsyncEvents);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		AsyncEventResult other = (AsyncEventResult) obj;
		// Pending events are compared with AsyncEvent.equals, which checks only ids, so two
		// results whose events differ only in lastRead or payload are equal.
		return Objects.equal(pendingAsyncEvent, other.pendingAsyncEvent)
				&& Objects.equal(staleAsyncEvents, other.staleAsyncEvents);
	}
}
