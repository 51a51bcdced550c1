/*
 * Runs the MyBatis statements for AsyncEventRecord under the AsyncEventMapper namespace, adding a
 * creation timestamp on insert, a stale-event select with an absolute cutoff, and a single-row
 * delete by id.
 */
package com.avast.business.eventbus.async.mybatis.repository;

import com.avast.business.persistence.mybatis.MyBatisConfiguration;
import com.avast.business.persistence.mybatis.dao.BusinessConsoleAbstractCrudDao;
import com.avast.business.persistence.mybatis.dao.manager.DaoManager;
import com.avast.business.persistence.mybatis.transaction.TransactionClient;
import com.google.common.collect.ImmutableMap;
import com.google.protobuf.ByteString;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public class AsyncEventDaoImpl extends BusinessConsoleAbstractCrudDao<ByteString, AsyncEventRecord> implements AsyncEventDao
{
    public static final String SQL_QUERY_DELETE_ONE = "deleteOne";

    public AsyncEventDaoImpl()
    {
        super(AsyncEventRecord.class);
    }

    @Inject
    public AsyncEventDaoImpl(MyBatisConfiguration myBatisConfiguration, DaoManager<ByteString> daoManager,
        TransactionClient transactionClient)
    {
        super(AsyncEventRecord.class, myBatisConfiguration, daoManager, transactionClient);
    }

    @Override
    protected String fetchNamespace()
    {
        return "com.avast.bc.datastorage.mybatis.mapper.AsyncEventMapper";
    }

    @Override
    public AsyncEventRecord create(AsyncEventRecord asyncEventRecord)
    {
        // Overwrites any created value with the current system time before insert.
        asyncEventRecord.setCreated(System.currentTimeMillis());
        return super.create(asyncEventRecord);
    }

    @Override
    public List<AsyncEventRecord> getByIdAndStale(ByteString eventId, long stalePeriodMillis, int maxRecords)
    {
        // The stale period is turned into an absolute cutoff: with 300,000 ms passed in at
        // 1,000,000 ms, stalePeriod is 700,000 ms, alongside the requested id and the row limit.
        ImmutableMap<String, Object> params = ImmutableMap
            .of("id", eventId, "stalePeriod", System.currentTimeMillis() - stalePeriodMillis, "limit", maxRecords);
        return getMyBatisDao().selectList("selectByIdAndStale", params);
    }

    @Override
    public void delete(ByteString id)
    {
        // Uses the deleteOne statement with only the id as parameter.
        getMyBatisDao().delete(SQL_QUERY_DELETE_ONE, ImmutableMap.of("id", id));
    }
}
