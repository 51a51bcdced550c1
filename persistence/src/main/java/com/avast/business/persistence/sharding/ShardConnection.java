package com.avast.business.persistence.sharding;

/**
 * Represents connection to specific shard
 *
 * @param <T> type of connection wrapper
 */
public interface ShardConnection<T> {

    /**
     * Takes one parameter object per call; T is not used by this method.
     */
    int runSqlUpdate(String sql, Object param);
}
