/*
 * Stand-in for the outside sharding library com.avast.bc.sharding, which no registry serves.
 * Written from the calls this project makes; only those members are here.
 */
package com.avast.bc.sharding;

import com.avast.bc.sharding.model.DatabaseNode;
import com.avast.bc.sharding.model.ShardContext;

import java.util.List;

public interface DatabaseShardingService {

    DatabaseNode lookupDatabase(ShardContext<?> shardContext);

    List<DatabaseNode> lookupDatabasesByDataCenter(String dataCenterId);
}
