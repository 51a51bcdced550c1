/*
 * Stand-in for the outside sharding library com.avast.bc.sharding, which no registry serves.
 * Written from the calls this project makes; only those members are here.
 */
package com.avast.bc.sharding;

import com.avast.bc.sharding.model.BasicLocation;
import com.avast.bc.sharding.model.ShardContext;

public interface DataMappingShardingService {

    void addShardMapping(ShardContext<?> shardContext, BasicLocation location);

    void removeShardMapping(ShardContext<?> shardContext);
}
