/*
 * Stored user fields without profile data: ids in UUID and string form, type, status, version,
 * last login, account and shard context.
 */
package com.avast.business.platform.user.model;

import java.time.Instant;
import java.util.UUID;

public interface UserDbRecord {

    UUID getId();

    String getIdUuid();

    UserType getType();

    Instant getLastLogin();

    long getVersion();

    UserStatus getStatus();

    UUID getApplicationAccountId();

    UUID getShardContext();
}
