/*
 * Holds the account key shared by every VPN event and rejects null when built.
 */
package com.avast.business.vpn.api;

import com.avast.business.event.ExternalEvent;

public abstract class VpnEvent implements ExternalEvent {

    private final String accountKey;

    /**
     * Package-private, so only classes in this package can extend it.
     */
    VpnEvent(String accountKey) {
        if (accountKey == null) {
            throw new IllegalArgumentException("AccountKey must not be null.");
        }

        this.accountKey = accountKey;
    }

    public String getAccountKey() {
        return accountKey;
    }
}
