package com.avast.business.persistence.sharding.impl;

import com.avast.business.assertion.ArgumentAssertion;
import com.avast.business.persistence.pool.AbstractPoolName;
import com.avast.business.persistence.pool.PoolName;

/**
 * Implementation of {@link PoolName} interface related with sharded connection pools.
 * 
 */
public class ShardPoolName extends AbstractPoolName {

    private static final String POOL_NAME_PREFIX = "shard_";

    private final Object shardId;

    /**
     * Example: shard id 7 gives pool name "shard_7".
     */
    private ShardPoolName(Object shardId) {
        // Java requires the super call first, so the null check can only follow it.
        super(POOL_NAME_PREFIX + shardId);
        ArgumentAssertion.mustNotBeNull(shardId, "ShardId");
        this.shardId = shardId;
    }

    /**
     * Factory method for creating a new instance of this class.
     * 
     * @param shardId id of the shard object for which will be pool used. Must not be <code>null</code>.
     * @return new instance of {@link ShardPoolName}
     */
    public static PoolName newInstanceForShard(Object shardId) {
        return new ShardPoolName(shardId);
    }

    public Object getShardId() {
        return shardId;
    }

}
