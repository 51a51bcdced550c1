/*
 * Stand-in for the outside sharding library com.avast.bc.sharding, which no registry serves.
 * Written from the calls this project makes; only those members are here.
 */
package com.avast.bc.sharding.serialize;

import com.avast.bc.sharding.model.ShardContext;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Writes a shard context as its hexadecimal text.
 */
public class ShardContextJsonSerializer extends JsonSerializer<ShardContext<?>> {

    @Override
    public void serialize(ShardContext<?> value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        gen.writeString(value.getValueAsString());
    }
}
