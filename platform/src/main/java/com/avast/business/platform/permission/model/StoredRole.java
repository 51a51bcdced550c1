package com.avast.business.platform.permission.model;

import com.avast.business.platform.user.model.Role;
import com.google.common.collect.ImmutableList;
import com.google.protobuf.ByteString;

/**
 * Holds a role's id, name, description and the permissions it grants, all set once in the
 * constructor and read through getters, with no null checks.
 */
public class StoredRole implements Role {
    private ByteString id;
    private String name;
    private String description;
    private ImmutableList<StoredPermission> storedPermissions;

    public StoredRole(ByteString id, String name, String description , ImmutableList<StoredPermission> storedPermissions) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.storedPermissions = storedPermissions;
    }

    public ByteString getId() {
        return id;
    }

    /**
     * Returns the stored list itself; since it is an ImmutableList, callers cannot change the
     * role's permissions through it.
     */
    public ImmutableList<StoredPermission> getStoredPermissions() {
        return storedPermissions;
    }

    public String getName() {
        return name;
    }

    public String getDescription(){
        return description;
    }

}
