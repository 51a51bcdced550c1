/*
 * Application-level user that combines its own id, shard-aware account id, status, type and last
 * login with profile fields and the linked external user.
 */
package com.avast.business.platform.user.model;

import com.avast.business.persistence.sharding.ShardAwareId;

import java.time.Instant;
import java.util.Locale;
import java.util.UUID;

public interface User {

    UUID getId();

    /**
     * Shard-aware here, while the database record exposes the account id as a plain UUID.
     */
    ShardAwareId getApplicationAccountId();

    UserStatus getStatus();

    long getVersion();

    String getExternalId();

    String getUsername();

    String getFirstName();

    String getSurname();

    Locale getLocale();

    String getPrimaryEmail();

    String getProfilePictureUrl();

    Role getRole();

    ExternalUser getExternalUser();

    Instant getLastLogin();

    UserType getType();

}
