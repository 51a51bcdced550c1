/*
 * Mutable database row for one asynchronous event delivery, keyed by a ByteString id from
 * ByteStringPersistable. It holds the company and source ids, the subscriber and event class ids,
 * the JSON payload, the serialized execution context with its type, a failed flag, and lastRead
 * and created timestamps in milliseconds. copy duplicates every field, while equals and hashCode
 * use only the inherited state, id, companyId and source.
 */
package com.avast.business.eventbus.async.mybatis.repository;

import com.avast.business.id.IdUtil;
import com.avast.business.persistence.mybatis.dao.ByteStringPersistable;
import com.avast.business.persistence.mybatis.dao.Persistable;
import com.avast.business.persistence.mybatis.dao.verify.NoShardContextVerification;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.protobuf.ByteString;

/**
 * Persistent representation of {@link com.avast.business.eventbus.async.impl.model.AsyncEvent}.
 */
@NoShardContextVerification
public class AsyncEventRecord extends ByteStringPersistable
{
    /**
     * Deprecated in favour of source; the mapper writes the same value to both.
     */
    private ByteString companyId;
    private ByteString source;
    private String subscriberClassId;
    private String eventClassId;
    private String executionContext;
    private String executionContextType;
    /**
     * JSON form of the event object, read back with the class resolved from eventClassId.
     */
    private String event;
    /**
     * Set to true by the repository's moveToTrash; a record built with the no-argument constructor
     * starts as false.
     */
    private boolean failed;
    /**
     * Milliseconds of the last read; compared with the stale cutoff when selecting and with the
     * stale period before execution.
     */
    private long lastRead;
    /**
     * Insert time in milliseconds, set by the DAO on create.
     */
    private long created;

    public AsyncEventRecord()
    {
    }

    /**
     * Parameter order differs from field order: event precedes executionContext, and lastRead
     * precedes failed.
     */
    public AsyncEventRecord(ByteString id, long version, boolean valid, ByteString companyId, ByteString source,
        String subscriberClassId, String eventClassId, String event, String executionContext, String executionContextType,
        long lastRead, boolean failed, long created)
    {
        super(id, version, valid);
        this.companyId = companyId;
        this.source = source;
        this.subscriberClassId = subscriberClassId;
        this.eventClassId = eventClassId;
        this.event = event;
        this.executionContext = executionContext;
        this.executionContextType = executionContextType;
        this.lastRead = lastRead;
        this.failed = failed;
        this.created = created;
    }

    @Override
    public ByteString getId()
    {
        return id;
    }

    @Override
    public void setId(ByteString id)
    {
        this.id = id;
    }

    /**
     * @deprecated use {@link #getSource()}
     */
    @Deprecated
    public ByteString getCompanyId()
    {
        return companyId;
    }

    /**
     * @deprecated use {@link #setSource(ByteString)}
     */
    @Deprecated
    public void setCompanyId(ByteString companyId)
    {
        this.companyId = companyId;
    }

    public ByteString getSource()
    {
        return source;
    }

    public void setSource(ByteString source)
    {
        this.source = source;
    }

    public String getSubscriberClassId()
    {
        return subscriberClassId;
    }

    public void setSubscriberClassId(String subscriberClassId)
    {
        this.subscriberClassId = subscriberClassId;
    }

    public String getEventClassId()
    {
        return eventClassId;
    }

    public void setEventClassId(String eventClassId)
    {
        this.eventClassId = eventClassId;
    }

    public String getEvent()
    {
        return event;
    }

    public void setEvent(String event)
    {
        this.event = event;
    }

    public String getExecutionContext()
    {
        return executionContext;
    }

    public void setExecutionContext(String executionContext)
    {
        this.executionContext = executionContext;
    }

    public String getExecutionContextType()
    {
        return executionContextType;
    }

    public void setExecutionContextType(String executionContextType)
    {
        this.executionContextType = executionContextType;
    }

    public long getLastRead()
    {
        return lastRead;
    }

    public void setLastRead(long lastRead)
    {
        this.lastRead = lastRead;
    }

    public boolean isFailed()
    {
        return failed;
    }

    public void setFailed(boolean failed)
    {
        this.failed = failed;
    }

    public long getCreated()
    {
        return created;
    }

    public void setCreated(long created)
    {
        this.created = created;
    }

    @Override
    public Persistable copy()
    {
        // All fields go into a new record, so changing the copy's fields leaves this one
        // untouched; the ByteString values are shared, and ByteString is immutable.
        return new AsyncEventRecord(id, version, valid, companyId, source, subscriberClassId, eventClassId, event, executionContext,
            executionContextType, lastRead, failed, created);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        // Inherited state must match first; payload, subscriber, timestamps and the failed flag
        // take no part, so two records differing only there are equal.
        if (!super.equals(o))
        {
            return false;
        }

        AsyncEventRecord that = (AsyncEventRecord) o;
        return Objects.equal(id, that.id) && Objects.equal(companyId, that.companyId) && Objects.equal(source, that.source);
    }

    @Override
    public int hashCode()
    {
        // Uses the same fields as equals, so equal records share a hash code.
        return Objects.hashCode(super.hashCode(), id, companyId, source);
    }

    @Override
    public String toString()
    {
        // Ids are rendered through IdUtil.idAsString rather than as raw bytes; failed is not
        // included.
        return MoreObjects.toStringHelper(this).add("id", IdUtil.idAsString(id)).add("companyId", IdUtil.idAsString(companyId))
            .add("source", IdUtil.idAsString(source)).add("subscriberClassId", subscriberClassId).add("eventClassId", eventClassId)
            .add("executionContext", executionContext).add("executionContextType", executionContextType).add("event", event)
            .add("lastRead", lastRead).add("created", created).toString();
    }
}
