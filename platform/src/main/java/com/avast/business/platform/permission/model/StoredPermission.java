package com.avast.business.platform.permission.model;

import com.avast.business.platform.user.model.Permission;
import com.google.protobuf.ByteString;

/**
 * Holds a permission's id, name and description, set once in the constructor and read through
 * getters; there are no setters, the fields are not final, and no argument is checked for null.
 */
public class StoredPermission implements Permission {
    private ByteString id;
    private String name;
    private String description;


    public StoredPermission(ByteString id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public ByteString getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

}
