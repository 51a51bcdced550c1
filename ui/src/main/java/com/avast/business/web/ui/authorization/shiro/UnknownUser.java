/*
 * Presents an ExternalUser as a User that has no account data. getExternalUser returns the wrapped
 * object and getVersion returns 0; getLastLogin returns the current time; every other getter
 * returns null. UsernamePasswordRealm builds one when the external user has no mapped account, so
 * code that reads the session user may receive these nulls.
 */
package com.avast.business.web.ui.authorization.shiro;

import com.avast.business.assertion.ArgumentAssertion;
import com.avast.business.persistence.sharding.ShardAwareId;
import com.avast.business.platform.user.model.ExternalUser;
import com.avast.business.platform.user.model.Role;
import com.avast.business.platform.user.model.User;
import com.avast.business.platform.user.model.UserStatus;
import com.avast.business.platform.user.model.UserType;

import java.time.Instant;
import java.util.Locale;
import java.util.UUID;

public class UnknownUser implements User {
    private final ExternalUser externalUser;

    public UnknownUser(ExternalUser externalUser) {
        ArgumentAssertion.mustNotBeNull(externalUser, "ExternalUser");
        this.externalUser = externalUser;
    }

    @Override
    public UUID getId() {
        return null;
    }

    @Override
    public ShardAwareId getApplicationAccountId() {
        return null;
    }

    @Override
    public UserStatus getStatus() {
        // Because the status is null, the realm's SUSPENDED check never rejects an unknown user.
        return null;
    }

    @Override
    public long getVersion() {
        return 0;
    }

    @Override
    public String getExternalId() {
        return null;
    }

    @Override
    public String getUsername() {
        return null;
    }

    @Override
    public String getFirstName() {
        return null;
    }

    @Override
    public String getSurname() {
        return null;
    }

    @Override
    public Locale getLocale() {
        return null;
    }

    @Override
    public String getPrimaryEmail() {
        return null;
    }

    @Override
    public String getProfilePictureUrl() {
        return null;
    }

    @Override
    public Role getRole() {
        return null;
    }

    @Override
    public ExternalUser getExternalUser() {
        return externalUser;
    }

    @Override
    public Instant getLastLogin() {
        // A new Instant is created on each call, so two calls return different values.
        return Instant.now();
    }

    @Override
    public UserType getType() {
        return null;
    }
}
