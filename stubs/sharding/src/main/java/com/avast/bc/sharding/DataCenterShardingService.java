/*
 * Stand-in for the outside sharding library com.avast.bc.sharding, which no registry serves.
 * Written from the calls this project makes; only those members are here.
 */
package com.avast.bc.sharding;

import com.avast.bc.sharding.model.DataCenter;
import com.avast.bc.sharding.model.ShardContext;

public interface DataCenterShardingService {

    DataCenter getLocalDataCenter();

    /**
     * @throws ShardedItemNotFound when no data center holds the shard context
     */
    DataCenter lookupDataCenter(ShardContext<?> shardContext);
}
