/*
 * Creates the global-shard-only sharding service by passing the global sharding settings and the
 * Postgres credentials straight to its constructor, with nothing checked or changed here.
 */
package com.avast.business.persistence.sharding.config;

import com.avast.bc.sharding.global.GlobalShardOnlyShardingService;
import com.avast.business.persistence.sharding.config.settings.GlobalShardingBeanSettings;
import com.avast.business.persistence.sharding.config.settings.PostgresSettings;

public final class GlobalShardingFactory {

    public GlobalShardOnlyShardingService globalShardOnlyShardingService(GlobalShardingBeanSettings shardingSettings,
                                                                         PostgresSettings postgresSettings) {
        // Each call makes a new service instance.
        return new GlobalShardOnlyShardingService(shardingSettings, postgresSettings);
    }

}
