/*
 * Stand-in for the outside sharding library com.avast.bc.sharding, which no registry serves.
 * Written from the calls this project makes; only those members are here.
 */
package com.avast.bc.sharding.model;

import java.util.Objects;

/**
 * One database of the shards: its id, its address "host:port/database" and its credentials.
 */
public class DatabaseNode {

    private final String id;
    private final String dbUrl;
    private final String username;
    private final String password;

    public DatabaseNode(String id, String dbUrl, String username, String password) {
        this.id = id;
        this.dbUrl = dbUrl;
        this.username = username == null ? "" : username;
        this.password = password == null ? "" : password;
    }

    public Object getId() {
        return id;
    }

    public String getDbUrl() {
        return dbUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DatabaseNode)) {
            return false;
        }
        DatabaseNode that = (DatabaseNode) o;
        return id.equals(that.id) && dbUrl.equals(that.dbUrl) && username.equals(that.username);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, dbUrl, username);
    }

    @Override
    public String toString() {
        return id + "@" + dbUrl;
    }
}
