package com.avast.business.persistence.sharding;

import com.avast.bc.sharding.model.ByteStringShardContext;
import com.avast.bc.sharding.model.ShardContext;
import com.avast.bc.sharding.util.UUIDByteStringMapper;
import com.avast.business.execution.ExecutionEnvironment;
import com.avast.business.execution.ShardExecutionContextImpl;
import com.avast.business.id.IdUtil;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.MoreObjects;
import com.google.protobuf.ByteString;

import java.util.Objects;
import java.util.UUID;

/**
 * Wraps the sharding library's ShardAwareId and exposes its id as a UUID. Equality and hash
 * delegate to the wrapped value.
 */
public class ShardAwareId {

    private final com.avast.bc.sharding.model.ShardAwareId shardAwareId;

    private ShardAwareId(com.avast.bc.sharding.model.ShardAwareId shardAwareId) {
        this.shardAwareId = shardAwareId;
    }

    /**
     *
     * @param id id of created shard aware id
     * @param shardContext shard context of created shard aware id
     */
    private ShardAwareId(UUID id, ShardContext<?> shardContext) {
        // The UUID is stored in the wrapped model as a ByteString.
        this.shardAwareId = com.avast.bc.sharding.model.ShardAwareId
                .create(UUIDByteStringMapper.uuidToByteString(id), shardContext);
    }

    /**
     *
     * @param objectId id of created shard id
     * @return {@see ShardAwareId}
     */
    public static ShardAwareId create(UUID objectId) {
        // Takes the shard context from the current ShardExecutionContextImpl in the execution
        // environment.
        ShardContext<?> shardContext =
                ExecutionEnvironment.getExecutionContext(ShardExecutionContextImpl.class)
                    .getShardContext();
        return new ShardAwareId(objectId, shardContext);
    }

    /**
     *
     * @param objectId id of created {@link ShardAwareId}
     * @param shardContextId id of shard context associated with the entity
     */
    public static ShardAwareId create(UUID objectId, UUID shardContextId) {
        // Builds the shard context from an explicit id, so no current execution context is used.
        ByteString shardContextBytes = IdUtil.idAsByteString(shardContextId);
        ByteStringShardContext byteStringShardContext = new ByteStringShardContext(shardContextBytes);
        return new ShardAwareId(objectId, byteStringShardContext);
    }

    /**
     * Create ShardAwareId from string representation of shard aware id
     *
     * @param webShardAwareId string is Base64 encoded string containing both id and shardContext
     * @return {@see ShardAwareId}
     */
    public static ShardAwareId fromString(String webShardAwareId) {
        // Parses the string form of a shard aware id; isValidId checks a string against the same
        // library rules.
        return new ShardAwareId(com.avast.bc.sharding.model.ShardAwareId.fromString(webShardAwareId));
    }

    public UUID getId() {
        // Converts the stored id bytes back to a UUID on every call.
        return UUIDByteStringMapper.byteStringToUUID(shardAwareId.getId());
    }

    public ShardContext<?> getShardContext() {
        return shardAwareId.getShardContext();
    }

    public com.avast.bc.sharding.model.ShardAwareId getShardAwareId() {
        return shardAwareId;
    }

    /**
     * Jackson writes this object as this single string, not as a JSON object.
     */
    @JsonValue
    public String asWebId() {
        return shardAwareId.asString();
    }

    public static boolean isValidId(String idString) {
        return com.avast.bc.sharding.model.ShardAwareId.isValidId(idString);
    }

    /**
     * @return formatted string representation of shard aware id
     */
    @Override
    public String toString() {
        // Both the id and the shard context bytes are turned into UUIDs, so this assumes the
        // context value holds UUID bytes.
        return MoreObjects.toStringHelper(this)
                .add("id", UUIDByteStringMapper.byteStringToUUID(shardAwareId.getId()))
                .add("shardContext", UUIDByteStringMapper.byteStringToUUID(shardAwareId.getShardContext().getValueAsBytes()))
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance is never equal.
        if (o == null || getClass() != o.getClass()) return false;
        ShardAwareId that = (ShardAwareId) o;
        return Objects.equals(shardAwareId, that.shardAwareId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(shardAwareId);
    }
}
