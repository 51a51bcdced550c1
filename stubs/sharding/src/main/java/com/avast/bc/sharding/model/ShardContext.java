/*
 * Stand-in for the outside sharding library com.avast.bc.sharding, which no registry serves.
 * Written from the calls this project makes; only those members are here.
 */
package com.avast.bc.sharding.model;

import com.google.protobuf.ByteString;

import java.io.Serializable;

/**
 * The key that decides which shard holds an entity.
 */
public interface ShardContext<T> extends Serializable {

    ByteString getValueAsBytes();

    /**
     * @return the value as lowercase hexadecimal text
     */
    String getValueAsString();
}
