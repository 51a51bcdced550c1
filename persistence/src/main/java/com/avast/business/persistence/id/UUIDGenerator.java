package com.avast.business.persistence.id;

import java.util.UUID;

import javax.inject.Named;

/**
 * Generate {@link UUID} as an ID.
 */
@Named
public final class UUIDGenerator implements IdGenerator<UUID> {

    @Override
    public UUID generate() {
        // Random UUIDs, so separate instances need no coordination to avoid clashes.
        return UUID.randomUUID();
    }
}
