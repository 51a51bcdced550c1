package com.avast.business.persistence.sharding;

import com.avast.bc.sharding.model.DatabaseNode;

/**
 * Run initialization on shard to check and apply database schema migrations
 */
public interface ShardInitializer {

    /**
     * ShardingBootstrap passes a lambda here that uses only databaseNode and ignores
     * shardConnection.
     */
    void initShard(DatabaseNode databaseNode, ShardConnection shardConnection);
}
