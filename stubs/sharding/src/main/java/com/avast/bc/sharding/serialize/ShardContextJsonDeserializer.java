/*
 * Stand-in for the outside sharding library com.avast.bc.sharding, which no registry serves.
 * Written from the calls this project makes; only those members are here.
 */
package com.avast.bc.sharding.serialize;

import com.avast.bc.sharding.model.ByteStringShardContext;
import com.avast.bc.sharding.model.ShardContext;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

/**
 * Reads a shard context from its hexadecimal text.
 */
public class ShardContextJsonDeserializer extends JsonDeserializer<ShardContext<?>> {

    @Override
    public ShardContext<?> deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        return ByteStringShardContext.fromString(p.getValueAsString());
    }
}
