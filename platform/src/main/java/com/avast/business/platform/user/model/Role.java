package com.avast.business.platform.user.model;

/**
 * The role a user holds.
 */
public interface Role extends UserRole {
}
