package com.avast.business.execution;

import com.avast.bc.sharding.model.ShardContext;

/**
 * Execution context holding sharding information.
 */
public interface ShardExecutionContext extends ExecutionContext {

    /**
     * Returns shard context.
     *
     * @return shard context; may be {@code null}
     */
    ShardContext<?> getShardContext();

    /**
     * Returns shard context value transformed to a desired format, such as UUID or ByteString.
     *
     * @param shardContextFormat format class
     * @param <T>                format type
     * @return shard context value
     */
    <T> T getShardContextValue(Class<T> shardContextFormat);

}
