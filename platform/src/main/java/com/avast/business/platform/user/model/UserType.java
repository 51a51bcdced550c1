/*
 * The two kinds of user, admin and support.
 */
package com.avast.business.platform.user.model;

public enum UserType {
    USER_ADMIN,
    USER_SUPPORT,
}
