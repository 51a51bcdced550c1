/*
 * The three statuses a user can carry.
 */
package com.avast.business.platform.user.model;

public enum UserStatus {
    ACTIVE,
    SUSPENDED,
    INVITE_SENT
}
