package com.avast.business.eventbus.async.mybatis;

import com.avast.business.eventbus.async.impl.AsyncEventRecover;
import com.avast.business.eventbus.async.settings.AsyncEventSettings;
import com.avast.business.persistence.sharding.ShardManager;
import com.google.common.collect.ImmutableMap;

import io.micrometer.core.annotation.Timed;

import java.time.Clock;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link AsyncEventRecover}, which recovers async events last read before the configured number of minutes,
 * so that they can be processed again.
 */
@Named
public class AsyncEventRecoverImpl implements AsyncEventRecover
{
    private static final Logger LOGGER = LoggerFactory.getLogger(AsyncEventRecoverImpl.class);

    private static final String SQL_STMT = "com.avast.bc.datastorage.mybatis.mapper.AsyncEventMapper.recoverEvents";

    private final Clock clock;
    private final ShardManager shardManager;
    private final int recoverEventAfterMinutes;

    @Inject
    public AsyncEventRecoverImpl(ShardManager shardManager, AsyncEventSettings asyncEventSettings, Clock clock)
    {
        this.shardManager = shardManager;
        this.clock = clock;
        // The setting is read once here, so a changed value only takes effect in a newly created
        // instance.
        recoverEventAfterMinutes = asyncEventSettings.getRecoverEventAfterMinutes();
    }

    @Timed
    @Override
    public void execute()
    {
        // events last read before this threshold are considered abandoned and get recovered
        long recoverTimeThreshold = clock.millis() - TimeUnit.MINUTES.toMillis(recoverEventAfterMinutes);
        // With recoverEventAfterMinutes = 30 and the clock at 5,000,000 ms, the threshold is
        // 5,000,000 - 1,800,000 = 3,200,000. The logged count is the number of rows the update
        // statement reports for the data center.
        int updated = shardManager.updateInDataCenter(SQL_STMT, ImmutableMap.of("recoverTimeThreshold", recoverTimeThreshold));
        LOGGER.info("Recovered [{}] event(s).", updated);
    }
}
