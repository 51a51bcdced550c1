package com.avast.business.execution;

import com.avast.bc.sharding.model.ShardContext;
import com.avast.bc.sharding.serialize.ShardContextJsonDeserializer;
import com.avast.bc.sharding.serialize.ShardContextJsonSerializer;
import com.avast.business.execution.serialize.ContextType;
import com.avast.business.id.IdUtil;
import com.avast.business.logging.LogSettings;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.MoreObjects;
import com.google.protobuf.ByteString;

import java.util.UUID;

import org.slf4j.MDC;

/**
 * Execution context holding sharding information in a shard context.
 */
@ContextType("ShardExecutionContext")
public class ShardExecutionContextImpl extends AbstractExecutionContext implements ShardExecutionContext {

    /**
     * May be null. setup, toString and getShardContextValue check for null.
     */
    private final ShardContext<?> shardContext;

    /**
     * Constructor of shard execution context. Requires shard context.
     *
     * @param shardContext shard context
     */
    public ShardExecutionContextImpl(ShardContext<?> shardContext) {
        // Correlation ID and remote address come from the thread's active context. If none is
        // active, the ID is generated and the address is null.
        this.shardContext = shardContext;
    }

    /**
     * Constructor. Requires, shard context.
     *
     * @param shardContext shard context
     * @param correlationId correlation ID; if {@code null}, correlation ID is generated
     * @param remoteAddress remote address; may be {@code null}
     */
    @JsonCreator
    public ShardExecutionContextImpl(@JsonProperty("shardContext") @JsonDeserialize(using = ShardContextJsonDeserializer.class) ShardContext<?> shardContext,
                                     @JsonProperty("correlationId") String correlationId,
                                     @JsonProperty("remoteAddress") String remoteAddress) {
        // Jackson constructor. A null correlationId in the JSON gets a freshly generated ID.
        super(correlationId, remoteAddress);
        this.shardContext = shardContext;
    }

    /**
     * @return Returns shard context.
     */
    @JsonSerialize(using = ShardContextJsonSerializer.class)
    @Override
    public ShardContext<?> getShardContext() {
        return shardContext;
    }

    /**
     * @return Returns shard context value in desired format.
     */
    @Override
    public <T> T getShardContextValue(Class<T> shardContextFormat) {
        // Only UUID and ByteString (or subtypes) are accepted. Any other class throws
        // IllegalArgumentException. Without a shard context there is no value.
        if (shardContext == null) {
            return null;
        }
        if (UUID.class.isAssignableFrom(shardContextFormat)) {
            // Both formats start from the same raw bytes. The UUID is built from them by IdUtil,
            // while ByteString returns them as they are.
            return (T) IdUtil.idAsUuid(shardContext.getValueAsBytes());
        } else if (ByteString.class.isAssignableFrom(shardContextFormat)) {
            return (T) shardContext.getValueAsBytes();
        } else {
            throw new IllegalArgumentException("Unsupported type of shard context format. [" +
                    shardContextFormat.getName() + "]");
        }

    }

    @Override
    public void setup() {
        super.setup();
        // With a null shard context no "shardContext" entry is written, so an enclosing context's
        // value is left in place.
        if (this.getShardContext() != null) {
            MDC.put(LogSettings.SHARD_CONTEXT, getShardContext().getValueAsString());
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Removed unconditionally, which is harmless when setup added nothing.
        MDC.remove(LogSettings.SHARD_CONTEXT);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("correlationId", getCorrelationId())
                .add("remoteAddress", getRemoteAddress())
                .add("shardContext", shardContext != null ? shardContext.getValueAsString() : null)
                .toString();
    }
}
