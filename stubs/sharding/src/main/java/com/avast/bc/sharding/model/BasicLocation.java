/*
 * Stand-in for the outside sharding library com.avast.bc.sharding, which no registry serves.
 * Written from the calls this project makes; only those members are here.
 */
package com.avast.bc.sharding.model;

/**
 * Where a shard mapping points; an empty name is the default location.
 */
public class BasicLocation {

    private final String name;

    private BasicLocation(String name) {
        this.name = name;
    }

    public static BasicLocation newLocation(String name) {
        return new BasicLocation(name);
    }

    public String getName() {
        return name;
    }
}
