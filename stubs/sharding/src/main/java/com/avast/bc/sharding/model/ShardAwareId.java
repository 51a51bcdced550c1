/*
 * Stand-in for the outside sharding library com.avast.bc.sharding, which no registry serves.
 * Written from the calls this project makes; only those members are here.
 */
package com.avast.bc.sharding.model;

import com.google.protobuf.ByteString;

import java.util.Base64;
import java.util.Objects;

/**
 * An entity id together with the shard context of its entity. The text form is URL-safe Base64
 * (no padding) of: one byte with the id length, the id bytes, then the shard context bytes.
 */
public class ShardAwareId {

    private final ByteString id;
    private final ShardContext<?> shardContext;

    private ShardAwareId(ByteString id, ShardContext<?> shardContext) {
        this.id = id;
        this.shardContext = shardContext;
    }

    public static ShardAwareId create(ByteString id, ShardContext<?> shardContext) {
        if (id == null || shardContext == null || id.size() > 255) {
            throw new IllegalArgumentException("Id and shard context are required, the id has at most 255 bytes");
        }
        return new ShardAwareId(id, shardContext);
    }

    public static ShardAwareId fromString(String text) {
        byte[] bytes;
        try {
            bytes = Base64.getUrlDecoder().decode(text);
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new IllegalArgumentException("Not a shard aware id: [" + text + "]", e);
        }
        int idLength = bytes.length == 0 ? -1 : Byte.toUnsignedInt(bytes[0]);
        if (idLength < 0 || bytes.length < idLength + 2) {
            throw new IllegalArgumentException("Not a shard aware id: [" + text + "]");
        }
        return new ShardAwareId(ByteString.copyFrom(bytes, 1, idLength),
                new ByteStringShardContext(ByteString.copyFrom(bytes, idLength + 1, bytes.length - idLength - 1)));
    }

    public static boolean isValidId(String text) {
        try {
            fromString(text);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public ByteString getId() {
        return id;
    }

    public ShardContext<?> getShardContext() {
        return shardContext;
    }

    public String asString() {
        ByteString all = ByteString.copyFrom(new byte[] {(byte) id.size()}).concat(id).concat(shardContext.getValueAsBytes());
        return Base64.getUrlEncoder().withoutPadding().encodeToString(all.toByteArray());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ShardAwareId)) {
            return false;
        }
        ShardAwareId that = (ShardAwareId) o;
        return id.equals(that.id) && shardContext.equals(that.shardContext);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, shardContext);
    }

    @Override
    public String toString() {
        return asString();
    }
}
