/*
 * Pairs a list of user roles with a list of permissions; both lists are kept as passed in, and the
 * getters return the same references.
 */
package com.avast.business.platform.user.model;

import java.util.List;

public class RolesWithPermissions {

    private final List<UserRole> userRoles;
    /**
     * The wildcard lets callers pass a list of any Permission subtype.
     */
    private final List<? extends Permission> permissions;

    public RolesWithPermissions(List<UserRole> userRoles,
                               List<? extends Permission> permissions) {
        this.userRoles = userRoles;
        this.permissions = permissions;
    }

    public List<UserRole> getUserRoles() {
        return userRoles;
    }

    public List<? extends Permission> getPermissions() {
        return permissions;
    }
}
