/*
 * Converts between the AsyncEvent model and its AsyncEventRecord row: the event payload becomes a
 * JSON string, the execution context is split into serialized text and its type, and the event
 * class is stored as its EventId annotation value. The reverse direction needs the event class
 * from the caller, which resolves it from that stored id.
 */
package com.avast.business.eventbus.async.mybatis.repository;

import com.avast.business.assertion.ArgumentAssertion;
import com.avast.business.eventbus.EventId;
import com.avast.business.eventbus.async.impl.model.AsyncEvent;
import com.avast.business.execution.ExecutionContext;
import com.avast.business.execution.serialize.ExecutionContextSerializer;
import com.avast.business.execution.serialize.SavedExecutionContext;
import com.avast.business.json.JsonMapper;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.util.StringUtils;

/**
 * Maps {@link AsyncEvent} to {@link AsyncEventRecord} and back.
 */
@Named
public class AsyncEventMapper
{
    private final JsonMapper jsonMapper;

    private final ExecutionContextSerializer executionContextSerializer;

    @Inject
    public AsyncEventMapper(JsonMapper jsonMapper, ExecutionContextSerializer executionContextSerializer)
    {
        this.jsonMapper = jsonMapper;
        this.executionContextSerializer = executionContextSerializer;
    }

    public AsyncEventRecord map(AsyncEvent asyncEvent)
    {
        ArgumentAssertion.mustNotBeNull(asyncEvent, "AsyncEvent");

        EventId eventId = asyncEvent.getEvent().getClass().getAnnotation(EventId.class);
        // An event class without an EventId annotation, or with a blank value, cannot be stored,
        // because the class id is what lets a reader find the class again.
        if (eventId == null || !StringUtils.hasText(eventId.value()))
        {
            throw new IllegalStateException("Missing EventId annotation or its value.");
        }

        SavedExecutionContext savedExecutionContext = executionContextSerializer.serialize(asyncEvent.getExecutionContext());

        AsyncEventRecord asyncEventRecord = new AsyncEventRecord();
        asyncEventRecord.setId(asyncEvent.getId());
        // Both companyId and source are filled from the AsyncEvent's source, so the two columns
        // hold the same value.
        asyncEventRecord.setCompanyId(asyncEvent.getSource());
        asyncEventRecord.setSource(asyncEvent.getSource());
        asyncEventRecord.setSubscriberClassId(asyncEvent.getEventSubscriberId());
        asyncEventRecord.setEventClassId(eventId.value());
        asyncEventRecord.setLastRead(asyncEvent.getLastRead());
        asyncEventRecord.setEvent(jsonMapper.map(asyncEvent.getEvent()));
        asyncEventRecord.setExecutionContext(savedExecutionContext.getSerializedContext());
        asyncEventRecord.setExecutionContextType(savedExecutionContext.getContextType());
        return asyncEventRecord;
    }

    public AsyncEvent map(AsyncEventRecord asyncEventRecord, Class<?> eventClass)
    {
        ArgumentAssertion.mustNotBeNull(asyncEventRecord, "AsyncEventRecord");
        ArgumentAssertion.mustNotBeNull(eventClass, "EventClass");
        // The payload is read into the class the caller supplies; the record's eventClassId is not
        // consulted here.
        Object eventObj = jsonMapper.map(asyncEventRecord.getEvent(), eventClass);

        ExecutionContext executionContext = executionContextSerializer
            .deserialize(new SavedExecutionContext(asyncEventRecord.getExecutionContextType(), asyncEventRecord.getExecutionContext()));
        // On this path the model's source comes from the record's companyId.
        return new AsyncEvent(asyncEventRecord.getId(), asyncEventRecord.getCompanyId(), executionContext,
            asyncEventRecord.getSubscriberClassId(), eventObj, asyncEventRecord.getLastRead());
    }

}
