/*
 * Mutable record of an event waiting for another delivery attempt: the shard it belongs to, its
 * id, how many retries have run and when the next one is due. The public no-argument constructor
 * and setters let it be filled in field by field. Equals and hashCode use only eventId.
 */
package com.avast.business.eventbus.async.impl.model;

import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.id.IdUtil;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.protobuf.ByteString;

public class PendingEvent {

	private ShardContext shardContext;
	private ByteString eventId;
	private int retryAttempts;
	private long nextRetryAttempt;

	@SuppressWarnings("unused")
	public PendingEvent() {
	}

	/**
	 * A new record always starts with zero retry attempts; nextRetryAttempt is stored as given.
	 */
	public PendingEvent(ShardContext shardContext,
						ByteString eventId,
						long nextRetryAttempt) {
		this.shardContext = shardContext;
		this.eventId = eventId;
		this.retryAttempts = 0;
		this.nextRetryAttempt = nextRetryAttempt;
	}

	public ShardContext getShardContext() {
		return shardContext;
	}

	public int getRetryAttempts() {
		return retryAttempts;
	}

	public void setShardContext(ShardContext shardContext) {
		this.shardContext = shardContext;
	}

	public ByteString getEventId() {
		return eventId;
	}

	/**
	 * Changing eventId changes the hash code, so an instance stored in a hash-based set or map
	 * would no longer be found under its new id.
	 */
	public void setEventId(ByteString eventId) {
		this.eventId = eventId;
	}

	public void setRetryAttempts(int retryAttempts) {
		this.retryAttempts = retryAttempts;
	}

	public long getNextRetryAttempt() {
		return nextRetryAttempt;
	}

	/**
	 * The retry fields are outside equals and hashCode, so they can change while the object sits
	 * in a hash-based set or map.
	 */
	public void setNextRetryAttempt(long nextRetryAttempt) {
		this.nextRetryAttempt = nextRetryAttempt;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("shardContext", shardContext)
				.add("eventId", IdUtil.idAsString(eventId))
				.add("retryAttempts", retryAttempts)
				.add("nextRetryAttempt", nextRetryAttempt)
				.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		PendingEvent that = (PendingEvent) o;
		return Objects.equal(eventId, that.eventId);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(eventId);
	}
}
