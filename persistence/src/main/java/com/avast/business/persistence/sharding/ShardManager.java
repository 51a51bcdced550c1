package com.avast.business.persistence.sharding;

import com.avast.bc.sharding.model.DatabaseNode;
import com.avast.bc.sharding.model.ShardContext;

import java.util.List;

/**
 * Interface for working with sharded databases.
 *
 * @param <T> generic type for shard database connection
 */
public interface ShardManager<T extends ShardConnection> {

    /**
     * Iterates over all shards and for each one runs shard initializer which can execute
     * operations on shard connection (ie. check database schema version and apply migrations)
     *
     * @param shardInitializer initializer holding operation to be executed for each shard
     * @throws Exception may be thrown by shard initializer
     */
    void initializeShards(ShardInitializer shardInitializer) throws Exception;

    /**
     * Retrieves shard database connection for specific shard context
     *
     * @param shardContext context of sharded entity
     * @return generic shard connection
     */
    T shardLookup(ShardContext shardContext);

    /**
     * Runs update query in data center
     *
     * @param query sql query to be executed
     * @param param query parameter
     * @return number of affected rows
     */
    int updateInDataCenter(String query, Object param);

    /**
     * Retrieves shard database connection for specific database node
     *
     * @param databaseNode database node to look up
     * @return generic shard connection
     */
    T shardLookup(DatabaseNode databaseNode);

    /**
     * Find database nodes by datacenter id
     *
     * @param dataCenterId id of datacenter
     * @return List of database nodes for specified data center
     */
    List<DatabaseNode> dataCenterLookup(String dataCenterId);

}
