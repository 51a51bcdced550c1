/*
 * Stand-in for the outside sharding library com.avast.bc.sharding, which no registry serves.
 * Written from the calls this project makes; only those members are here.
 */
package com.avast.bc.sharding.global;

import com.avast.bc.sharding.model.ShardContext;

public interface GlobalShardingSettings {

    ShardContext<?> shardContext();

    String getClientHost();

    Integer getClientPort();

    String getServiceHost();

    Integer getServicePort();

    String getSchedulerHost();

    Integer getSchedulerPort();

    /**
     * @return host, port and database, with no JDBC scheme
     */
    String getDbUrl();
}
