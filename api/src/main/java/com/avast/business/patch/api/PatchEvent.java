package com.avast.business.patch.api;

import com.avast.business.event.ExternalEvent;

/**
 * Base class for all events Patch sends outside its boundaries
 */
public abstract class PatchEvent implements ExternalEvent {

    private final String accountKey;

    /**
     * The constructor is package-private, so only classes in this package can subclass, and it
     * throws IllegalArgumentException on a null accountKey.
     */
    PatchEvent(String accountKey) {
        if (accountKey == null) {
            throw new IllegalArgumentException("AccountKey must not be null.");
        }

        this.accountKey = accountKey;
    }

    public String getAccountKey() {
        return this.accountKey;
    }
}
