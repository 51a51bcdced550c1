/*
 * Holds one event object queued for a single named subscriber, together with its source id,
 * execution context and last-read time. Instances never change: refreshLastRead returns a new copy
 * instead. Equality and hashing look only at the id, so a refreshed copy still matches its
 * original.
 */
package com.avast.business.eventbus.async.impl.model;

import com.avast.business.execution.ExecutionContext;
import com.avast.business.id.IdUtil;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.protobuf.ByteString;

public class AsyncEvent {

	private final ByteString id;
	private final ByteString source;
	private final ExecutionContext executionContext;
	private final String eventSubscriberId;
	private final Object event;
	private final long lastRead;

	public AsyncEvent(ByteString companyId, ExecutionContext executionContext, String eventSubscriberId, Object event, long lastRead) {
		// This constructor leaves id null, so every instance built this way is equal to every
		// other and shares one hash code.
		this.id = null;
		this.source = companyId;
		this.executionContext = executionContext;
		this.eventSubscriberId = eventSubscriberId;
		this.event = event;
		this.lastRead = lastRead;
	}

	public AsyncEvent(ByteString id, ByteString companyId, ExecutionContext executionContext, String eventSubscriberId, Object event, long lastRead) {
		this.id = id;
		this.source = companyId;
		this.executionContext = executionContext;
		this.eventSubscriberId = eventSubscriberId;
		this.event = event;
		this.lastRead = lastRead;
	}

	public String getEventSubscriberId() {
		return eventSubscriberId;
	}

	public Object getEvent() {
		return event;
	}

	public ByteString getId() {
		return id;
	}

	public ByteString getSource() {
		return source;
	}

	public ExecutionContext getExecutionContext() {
		return executionContext;
	}

	public long getLastRead() {
		return lastRead;
	}

	/**
	 * Only lastRead is replaced; the id is kept, so the result equals this instance.
	 */
	public AsyncEvent refreshLastRead(long newLastReadMillis) {
		return new AsyncEvent(id, source, executionContext, eventSubscriberId, event, newLastReadMillis);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		AsyncEvent that = (AsyncEvent) o;
		return Objects.equal(id, that.id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}

	@Override
	public String toString() {
		// The source is printed under the label companyId, and both ids go through
		// IdUtil.idAsString rather than ByteString's own toString.
		return MoreObjects.toStringHelper(this)
				.add("id", IdUtil.idAsString(id))
				.add("companyId", IdUtil.idAsString(source))
				.add("executionContext", executionContext)
				.add("eventSubscriberId", eventSubscriberId)
				.add("event", event)
				.add("lastRead", lastRead)
				.toString();
	}
}
