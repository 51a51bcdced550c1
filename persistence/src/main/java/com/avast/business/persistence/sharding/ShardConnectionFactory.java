package com.avast.business.persistence.sharding;

import com.avast.bc.sharding.model.DatabaseNode;

/**
 * Creates connection to specific shard node.
 *
 * @param <T> type of shard connection
 */
public interface ShardConnectionFactory<T extends ShardConnection> {

    /**
     * Resolves by DatabaseNode directly; T lets callers keep the concrete connection type.
     */
    T getConnection(DatabaseNode databaseNode);
}
