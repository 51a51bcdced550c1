/*
 * Maps database nodes to shard connections and keeps one connection per node in an in-memory cache
 * that is filled lazily. A lookup by shard context first asks the sharding service for the node,
 * then fetches or creates that node's connection through the factory. A lookup by node skips the
 * service step. The cache is built only in init, so init must run before any lookup, as the
 * container does after construction; otherwise the cache field is null. Operations that span a
 * data center first resolve the configured data center's nodes through the sharding service.
 */
package com.avast.business.persistence.sharding.impl;

import com.avast.bc.sharding.DatabaseShardingService;
import com.avast.bc.sharding.model.DatabaseNode;
import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.assertion.ArgumentAssertion;
import com.avast.business.persistence.sharding.ShardConnection;
import com.avast.business.persistence.sharding.ShardConnectionFactory;
import com.avast.business.persistence.sharding.ShardInitializer;
import com.avast.business.persistence.sharding.ShardManager;
import com.avast.business.persistence.sharding.config.settings.ShardingSettings;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Implementation of {@link ShardManager} based on a {@link DatabaseShardingService}
 * 
 * 
 */
@Named
public class ShardingServiceShardManager<T extends ShardConnection> implements ShardManager<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ShardingServiceShardManager.class);

    private final ShardingSettings shardingSettings;

    private final DatabaseShardingService databaseShardingService;

    private final ShardConnectionFactory<T> shardConnectionFactory;

    private Cache<DatabaseNode, T> dbShards;

    @Inject
    public ShardingServiceShardManager(ShardingSettings shardingSettings, DatabaseShardingService databaseShardingService, ShardConnectionFactory<T> shardConnectionFactory) {
        this.shardingSettings = shardingSettings;
        this.databaseShardingService = databaseShardingService;
        this.shardConnectionFactory = shardConnectionFactory;
    }

    @PostConstruct
    public void init() {
        buildCache();
    }

    private void buildCache() {
        // Built with no size limit or expiry, so every connection created stays cached for the
        // life of the manager.
        dbShards = CacheBuilder.newBuilder().build();
    }

    @Override
    public void initializeShards(ShardInitializer shardInitializer) throws Exception {
        List<DatabaseNode> databaseNodes = dataCenterLookup(shardingSettings.getDataCenterId());

        for (DatabaseNode currentDatabaseNode : databaseNodes) {
            // get returns the cached connection or runs the loader to create and store one, so
            // this loop creates connections for every node of the data center. A loader failure
            // surfaces as ExecutionException, which this method passes on through its throws
            // Exception clause.
            ShardConnection shardConnection = dbShards.get(currentDatabaseNode, new DbShardLoader(currentDatabaseNode));
            shardInitializer.initShard(currentDatabaseNode, shardConnection);
        }
    }

    @Override
    public T shardLookup(ShardContext shardContext) {
        DatabaseNode databaseNode = databaseShardingService.lookupDatabase(shardContext);
        try {
            // A failure in the loader arrives as ExecutionException and is rethrown as the
            // unchecked ShardingException.
            return dbShards.get(databaseNode, new DbShardLoader(databaseNode));
        } catch (ExecutionException e) {
            throw new ShardingException("ShardingService call failed during database lookup.", e);
        }
    }

    @Override
    public int updateInDataCenter(String query, Object param) {
        ArgumentAssertion.mustNotBeNull(query, "query");

        int updated = 0;

        List<DatabaseNode> databaseNodes = dataCenterLookup(shardingSettings.getDataCenterId());
        for (DatabaseNode node : databaseNodes) {
            // Uses getIfPresent, so nodes that were never looked up or initialized are skipped
            // rather than connected. The sum therefore counts updates only on shards already
            // cached, and it is zero when none are cached.
            ShardConnection shardConnection = dbShards.getIfPresent(node);
            if (shardConnection == null) {
                continue;
            }

            updated += shardConnection.runSqlUpdate(query, param);
        }
        return updated;
    }

    @Override
    public T shardLookup(DatabaseNode databaseNode) {
        try {
            return dbShards.get(databaseNode, new DbShardLoader(databaseNode));
        } catch (ExecutionException e) {
            throw new ShardingException(String.format("ShardingService call failed during database [%s] lookup.", databaseNode.getId()), e);
        }
    }

    @Override
    public List<DatabaseNode> dataCenterLookup(String dataCenterId) {
        // Rejects a null or empty data center id before any call to the sharding service.
        ArgumentAssertion.mustNotBeNullOrEmpty(dataCenterId, "DataCenterId");

        return databaseShardingService.lookupDatabasesByDataCenter(dataCenterId);
    }

    private class DbShardLoader implements Callable<T> {
        private final DatabaseNode databaseNode;

        private DbShardLoader(DatabaseNode databaseNode) {
            this.databaseNode = databaseNode;
        }

        @Override
        public T call() {
            return shardConnectionFactory.getConnection(databaseNode);
        }
    }
}
