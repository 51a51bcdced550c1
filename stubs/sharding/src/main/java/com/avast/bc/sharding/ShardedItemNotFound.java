/*
 * Stand-in for the outside sharding library com.avast.bc.sharding, which no registry serves.
 * Written from the calls this project makes; only those members are here.
 */
package com.avast.bc.sharding;

public class ShardedItemNotFound extends RuntimeException {

    public ShardedItemNotFound(String message) {
        super(message);
    }
}
