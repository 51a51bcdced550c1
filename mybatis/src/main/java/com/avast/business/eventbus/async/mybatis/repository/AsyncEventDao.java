package com.avast.business.eventbus.async.mybatis.repository;

import com.avast.business.persistence.mybatis.dao.CrudDao;
import com.google.protobuf.ByteString;

import java.util.List;

/**
 * Stores {@link AsyncEventRecord}s to DB.
 */
public interface AsyncEventDao extends CrudDao<ByteString, AsyncEventRecord>
{

    /**
     * Returns the stored record. Its id is what the repository hands back to callers.
     */
    @Override
    AsyncEventRecord create(AsyncEventRecord asyncEventRecord);

    @Override
    AsyncEventRecord get(ByteString id);

    /**
     * Returns the {@link AsyncEventRecord} with the given id together with records not read within the stale period.
     *
     * @param eventId
     *            id of the event
     * @param stalePeriodMillis
     *            stale period in milliseconds
     * @param maxRecords
     *            maximum number of returned records
     * @return found records
     */
    List<AsyncEventRecord> getByIdAndStale(ByteString eventId, long stalePeriodMillis, int maxRecords);

    /**
     * Removes the row entirely. Failed events are kept through an update instead.
     */
    @Override
    void delete(ByteString id);
}
