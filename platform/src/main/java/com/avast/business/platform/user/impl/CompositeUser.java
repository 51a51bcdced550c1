/*
 * Presents one user as a single User: account, status, version, last login and type come from the
 * database record, and id, name, locale, email and picture come from the external user.
 * Construction needs both parts, and their ids must agree. The role may be absent, in which case
 * only getRole fails. Equality, hashing and toString all cover the same three fields.
 */
package com.avast.business.platform.user.impl;

import com.avast.business.persistence.sharding.ShardAwareId;
import com.avast.business.platform.user.exception.RoleNotLoadedException;
import com.avast.business.platform.user.model.ExternalUser;
import com.avast.business.platform.user.model.Role;
import com.avast.business.platform.user.model.User;
import com.avast.business.platform.user.model.UserDbRecord;
import com.avast.business.platform.user.model.UserStatus;
import com.avast.business.platform.user.model.UserType;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.time.Instant;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

public class CompositeUser implements User {

    private UserDbRecord dbUser;
    private ExternalUser externalUser;
    /**
     * Role is optional
     */
    private Optional<Role> role;

    /**
     * The null checks run first, so a null part fails with NullPointerException. A mismatch such
     * as idUuid "a" against external id "b" then throws IllegalArgumentException naming both.
     */
    public CompositeUser(UserDbRecord dbUser, ExternalUser externalUser, Role role) {
        Preconditions.checkNotNull(externalUser);
        Preconditions.checkNotNull(dbUser);
        this.dbUser = dbUser;
        this.externalUser = externalUser;
        this.role = Optional.ofNullable(role);
        if (!matchingUser(dbUser, externalUser)) {
            throw new IllegalArgumentException(String.format("Trying to combine DB user [%s] and external user with [%s] and they do not match.", dbUser, externalUser));
        }
    }

    private boolean matchingUser(UserDbRecord dbUser, ExternalUser externalUser) {
        // A null side counts as a match; otherwise the record's idUuid must equal the external id
        // as an exact string.
        return dbUser == null || externalUser == null || dbUser.getIdUuid().equals(externalUser.getId());
    }

    @Override
    public UUID getId() {
        return dbUser.getId();
    }

    @Override
    public ShardAwareId getApplicationAccountId() {
        // Builds a new ShardAwareId on each call from the record's account id and shard context.
        return ShardAwareId.create(dbUser.getApplicationAccountId(), dbUser.getShardContext());
    }

    @Override
    public UserStatus getStatus() {
        return dbUser.getStatus();
    }

    @Override
    public long getVersion() {
        return dbUser.getVersion();
    }

    @Override
    public Instant getLastLogin() {
        return dbUser.getLastLogin();
    }

    @Override
    public UserType getType() {
        return dbUser.getType();
    }

    @Override
    public String getExternalId() {
        return externalUser.getId();
    }

    @Override
    public String getUsername() {
        return externalUser.getUsername();
    }

    @Override
    public String getFirstName() {
        return externalUser.getFirstName();
    }

    @Override
    public String getSurname() {
        return externalUser.getSurname();
    }

    @Override
    public Locale getLocale() {
        return externalUser.getLocale();
    }

    @Override
    public String getPrimaryEmail() {
        return externalUser.getPrimaryEmail();
    }

    @Override
    public String getProfilePictureUrl() {
        return externalUser.getProfilePictureUrl();
    }

    @Override
    public Role getRole() {
        // A role given as null at construction is stored as empty, so this throws
        // RoleNotLoadedException instead of returning null.
        return role.orElseThrow(RoleNotLoadedException::new);
    }

    @Override
    public ExternalUser getExternalUser() {
        return externalUser;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CompositeUser that = (CompositeUser) o;

        // The role is compared as an Optional, so two users that both lack a role are equal on
        // that field.
        if (dbUser != null ? !dbUser.equals(that.dbUser) : that.dbUser != null) return false;
        if (externalUser != null ? !externalUser.equals(that.externalUser) : that.externalUser != null) return false;
        if (role != null ? !role.equals(that.role) : that.role != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with the usual multiplier of 31, so equal
        // objects get equal hashes.
        int result = dbUser != null ? dbUser.hashCode() : 0;
        result = 31 * result + (externalUser != null ? externalUser.hashCode() : 0);
        result = 31 * result + (role != null ? role.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("dbUser", dbUser)
                .add("externalUser", externalUser)
                .add("role", role)
                .toString();
    }
}
