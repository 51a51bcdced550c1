/*
 * Immutable link from a user id to an account's key and name, with that user's last login. All
 * four values are fixed in the constructor and read through getters.
 */
package com.avast.business.platform.user.model;

import java.time.Instant;

public class UserAccountMapping {

    private final String userId;
    private final String accountKey;
    private final String accountName;
    private final Instant lastLogin;

    /**
     * No checks are done, so any field may be null.
     */
    public UserAccountMapping(String userId, String accountKey, String accountName, Instant lastLogin) {
        this.userId = userId;
        this.accountKey = accountKey;
        this.accountName = accountName;
        this.lastLogin = lastLogin;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public String getAccountName() {
        return accountName;
    }

    public Instant getLastLogin() {
        return lastLogin;
    }
}
