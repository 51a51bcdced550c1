/*
 * Holds the sharding.* properties: the data center id and cache size that CassandraShardingFactory
 * passes to the sharding builder, plus a separate cache size for context verification.
 */
package com.avast.business.persistence.sharding.config.settings;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "sharding")
public class ShardingSettings {

    private String dataCenterId;
    /**
     * Both cache limits default to 100000; the two literals differ only in their underscore
     * grouping.
     */
    private long shardingCacheMaxSize = 100000;
    private long contextVerifierCacheMaxSize = 100_000;

    public String getDataCenterId() {
        return dataCenterId;
    }

    public void setDataCenterId(String dataCenterId) {
        this.dataCenterId = dataCenterId;
    }

    public long getShardingCacheMaxSize() {
        return shardingCacheMaxSize;
    }

    public void setShardingCacheMaxSize(long shardingCacheMaxSize) {
        this.shardingCacheMaxSize = shardingCacheMaxSize;
    }

    public long getContextVerifierCacheMaxSize() {
        return contextVerifierCacheMaxSize;
    }

    public void setContextVerifierCacheMaxSize(long contextVerifierCacheMaxSize) {
        this.contextVerifierCacheMaxSize = contextVerifierCacheMaxSize;
    }

}
