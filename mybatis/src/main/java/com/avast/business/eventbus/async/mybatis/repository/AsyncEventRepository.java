/*
 * Stores and loads AsyncEvents by mapping them to and from AsyncEventRecord through
 * AsyncEventMapper and persisting them with AsyncEventDao. Reading resolves each record's event
 * class from its stored class id via EventIdResolver, and moveToTrash flags records as failed
 * rather than deleting them.
 */
package com.avast.business.eventbus.async.mybatis.repository;

import com.avast.business.eventbus.async.impl.model.AsyncEvent;
import com.avast.business.eventbus.async.repository.EventIdResolver;
import com.avast.business.id.IdUtil;
import com.google.common.collect.Lists;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class AsyncEventRepository
{
    private static final Logger LOGGER = LoggerFactory.getLogger(AsyncEventRepository.class);

    private final AsyncEventDao asyncEventDao;
    private final EventIdResolver eventIdResolver;
    private final AsyncEventMapper asyncEventMapper;

    @Inject
    public AsyncEventRepository(AsyncEventDao asyncEventDao, EventIdResolver eventIdResolver, AsyncEventMapper asyncEventMapper)
    {
        this.asyncEventDao = asyncEventDao;
        this.eventIdResolver = eventIdResolver;
        this.asyncEventMapper = asyncEventMapper;
    }

    public List<ByteString> create(List<AsyncEvent> asyncEvents)
    {
        // Returns the ids of the created records in input order; an empty input creates nothing
        // and returns an empty list.
        return asyncEvents.stream().map(asyncEventMapper::map)
            .map(asyncEventDao::create)
            .map(AsyncEventRecord::getId)
            .collect(Collectors.toList());
    }

    public List<AsyncEvent> getByIdAndStale(ByteString id, int stalePeriodMinutes, int maxNumberOfEventsInOneSelect)
    {
        ArrayList<AsyncEvent> asyncEvents = Lists.newArrayList();
        // Minutes become milliseconds here, e.g. 5 becomes 300,000, before the DAO turns them into
        // an absolute cutoff.
        List<AsyncEventRecord> asyncEventRecords = asyncEventDao.getByIdAndStale(id, TimeUnit.MINUTES.toMillis(stalePeriodMinutes),
            maxNumberOfEventsInOneSelect);
        // A null result from the DAO is treated as no rows.
        if (asyncEventRecords == null)
        {
            return asyncEvents;
        }

        for (AsyncEventRecord asyncEventRecord : asyncEventRecords)
        {
            try
            {
                Class<?> eventClazz = eventIdResolver.getEvent(asyncEventRecord.getEventClassId());
                AsyncEvent asyncEvent = asyncEventMapper.map(asyncEventRecord, eventClazz);
                asyncEvents.add(asyncEvent);
            }
            catch (Exception e)
            {
                // A record whose class id cannot be resolved or whose payload cannot be mapped is
                // logged and skipped, so one bad row does not stop the batch and the result can be
                // shorter than the rows selected.
                LOGGER.error(String.format(
                    "Unable to map AsyncEventRecord to AsyncEvent. id=[%s] eventClassId=[%s] subscriberEventId=[%s].",
                    IdUtil.idAsString(asyncEventRecord.getId()), asyncEventRecord.getEventClassId(),
                    asyncEventRecord.getSubscriberClassId()), e);
            }
        }
        return asyncEvents;
    }

    public void delete(ByteString id)
    {
        asyncEventDao.delete(id);
    }

    public void moveToTrash(ByteString id)
    {
        // An unknown id returns silently; a found record keeps its row and only has failed set.
        AsyncEventRecord asyncEventRecord = asyncEventDao.get(id);
        if (asyncEventRecord != null)
        {
            asyncEventRecord.setFailed(true);
            asyncEventDao.update(asyncEventRecord);
        }
    }

    public void update(List<AsyncEvent> asyncEvents)
    {
        // Rebuilds each record from the model and updates it, which is how refreshed lastRead
        // values reach the database.
        asyncEvents.stream().map(asyncEventMapper::map).forEach(asyncEventDao::update);
    }
}
