/*
 * Stand-in for the outside sharding library com.avast.bc.sharding, which no registry serves.
 * Written from the calls this project makes; only those members are here.
 */
package com.avast.bc.sharding.model;

import com.google.protobuf.ByteString;

import java.util.Arrays;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Shard context whose value is a byte string. The bytes are kept as a plain array so the context
 * serialises with any serializer.
 */
public class ByteStringShardContext implements ShardContext<ByteString> {

    private final byte[] value;

    public ByteStringShardContext(ByteString value) {
        this.value = value.toByteArray();
    }

    /**
     * @param hex the value as hexadecimal text, as {@link #getValueAsString()} gives it
     */
    public static ByteStringShardContext fromString(String hex) {
        try {
            return new ByteStringShardContext(ByteString.copyFrom(Hex.decodeHex(hex)));
        } catch (DecoderException e) {
            throw new IllegalArgumentException("Shard context is not hexadecimal: [" + hex + "]", e);
        }
    }

    @Override
    public ByteString getValueAsBytes() {
        return ByteString.copyFrom(value);
    }

    @Override
    public String getValueAsString() {
        return Hex.encodeHexString(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ShardContext && getValueAsBytes().equals(((ShardContext<?>) o).getValueAsBytes());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        return getValueAsString();
    }
}
