/*
 * Stand-in for the outside sharding library com.avast.bc.sharding, which no registry serves.
 * Written from the calls this project makes; only those members are here.
 */
package com.avast.bc.sharding.cassandra;

import com.avast.bc.sharding.DataCenterShardingService;
import com.avast.bc.sharding.DataMappingShardingService;
import com.avast.bc.sharding.DatabaseShardingService;
import com.avast.bc.sharding.ShardedItemNotFound;
import com.avast.bc.sharding.model.BasicLocation;
import com.avast.bc.sharding.model.DataCenter;
import com.avast.bc.sharding.model.DatabaseNode;
import com.avast.bc.sharding.model.NetworkAddress;
import com.avast.bc.sharding.model.ShardContext;
import com.datastax.driver.core.Cluster;

import java.util.Collections;
import java.util.List;

/**
 * Plain stand-in for the Cassandra-backed shard directory, which needs a Cassandra cluster holding
 * the directory. It keeps what its builder is given, answers the data center it is used on as the
 * local one, and knows no shard: every lookup of a shard context fails with
 * {@link ShardedItemNotFound}, a data center has no databases, and mappings are refused.
 */
public class CassandraSharding implements DatabaseShardingService, DataCenterShardingService, DataMappingShardingService {

    private final Builder settings;

    private CassandraSharding(Builder settings) {
        this.settings = settings;
    }

    public static Builder newSharding() {
        return new Builder();
    }


    @Override
    public DatabaseNode lookupDatabase(ShardContext<?> shardContext) {
        throw new ShardedItemNotFound("No shard directory: [" + shardContext + "]");
    }

    @Override
    public List<DatabaseNode> lookupDatabasesByDataCenter(String dataCenterId) {
        return Collections.emptyList();
    }

    /**
     * The data center it is used on; the builder gives no service address, so that address is blank.
     */
    @Override
    public DataCenter getLocalDataCenter() {
        return new DataCenter(settings.dataCenterId, new NetworkAddress("", 0));
    }

    @Override
    public DataCenter lookupDataCenter(ShardContext<?> shardContext) {
        throw new ShardedItemNotFound("No shard directory: [" + shardContext + "]");
    }

    @Override
    public void addShardMapping(ShardContext<?> shardContext, BasicLocation location) {
        throw new UnsupportedOperationException("No shard directory");
    }

    @Override
    public void removeShardMapping(ShardContext<?> shardContext) {
        throw new UnsupportedOperationException("No shard directory");
    }

    public static class Builder {
        private String dbUsername;
        private String dbPassword;
        private Cluster.Builder clusterBuilder;
        private String dataCenterId;
        private String keyspace;
        private boolean lazyConnect;
        private long cacheMaxSize;

        public Builder databaseCredentials(String dbUsername, String dbPassword) {
            this.dbUsername = dbUsername;
            this.dbPassword = dbPassword;
            return this;
        }

        public Builder onClusters(Cluster.Builder clusterBuilder) {
            this.clusterBuilder = clusterBuilder;
            return this;
        }

        public Builder usedOnDataCenter(String dataCenterId) {
            this.dataCenterId = dataCenterId;
            return this;
        }

        public Builder keyspace(String keyspace) {
            this.keyspace = keyspace;
            return this;
        }

        public Builder lazyConnect(boolean lazyConnect) {
            this.lazyConnect = lazyConnect;
            return this;
        }

        public Builder cachedWithMaxSize(long cacheMaxSize) {
            this.cacheMaxSize = cacheMaxSize;
            return this;
        }

        public CassandraSharding get() {
            return new CassandraSharding(this);
        }
    }
}
