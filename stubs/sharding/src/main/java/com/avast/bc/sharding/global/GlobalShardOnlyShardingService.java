/*
 * Stand-in for the outside sharding library com.avast.bc.sharding, which no registry serves.
 * Written from the calls this project makes; only those members are here.
 */
package com.avast.bc.sharding.global;

import com.avast.bc.sharding.DataCenterShardingService;
import com.avast.bc.sharding.DataMappingShardingService;
import com.avast.bc.sharding.DatabaseShardingService;
import com.avast.bc.sharding.model.BasicLocation;
import com.avast.bc.sharding.model.DataCenter;
import com.avast.bc.sharding.model.DatabaseNode;
import com.avast.bc.sharding.model.NetworkAddress;
import com.avast.bc.sharding.model.ShardContext;

import java.util.Collections;
import java.util.List;

/**
 * Sharding with a single shard: one database node and one data center answer every shard context
 * and every data center id. Mappings need no storing, since every context lands on that shard.
 */
public class GlobalShardOnlyShardingService implements DatabaseShardingService, DataCenterShardingService,
        DataMappingShardingService {

    private static final String GLOBAL = "global";

    private final DatabaseNode databaseNode;
    private final DataCenter dataCenter;

    public GlobalShardOnlyShardingService(GlobalShardingSettings settings, DbCredentials credentials) {
        this.databaseNode = new DatabaseNode(GLOBAL, settings.getDbUrl(), credentials.getDbUsername(),
                credentials.getDbPassword());
        this.dataCenter = new DataCenter(GLOBAL, new NetworkAddress(settings.getServiceHost(), settings.getServicePort()));
    }

    @Override
    public DatabaseNode lookupDatabase(ShardContext<?> shardContext) {
        return databaseNode;
    }

    @Override
    public List<DatabaseNode> lookupDatabasesByDataCenter(String dataCenterId) {
        return Collections.singletonList(databaseNode);
    }

    @Override
    public DataCenter getLocalDataCenter() {
        return dataCenter;
    }

    @Override
    public DataCenter lookupDataCenter(ShardContext<?> shardContext) {
        return dataCenter;
    }

    @Override
    public void addShardMapping(ShardContext<?> shardContext, BasicLocation location) {
    }

    @Override
    public void removeShardMapping(ShardContext<?> shardContext) {
    }
}
