/*
 * Holds one row of platform_user. The identity fields are final: id, the external id, type,
 * application account and shard context. Status, last login, version and the valid flag can
 * change, but valid has no setter. JdbcUserRepository.map builds instances from rows, and save
 * raises version before each write.
 */
package com.avast.business.platform.user.impl;

import com.avast.business.platform.user.model.UserDbRecord;
import com.avast.business.platform.user.model.UserStatus;
import com.avast.business.platform.user.model.UserType;
import com.google.common.base.MoreObjects;

import java.time.Instant;
import java.util.UUID;

/**
 * A user as the shard's database stores it (table platform_user).
 */
public class UserRecord implements UserDbRecord {

    private final UUID id;
    /**
     * In register this is the external user's id, stored as a string beside the program's own UUID
     * id.
     */
    private final String idUuid;
    private final UserType type;
    private final UUID applicationAccountId;
    /**
     * The UUID form of the account's shard-context bytes, as register derives it through
     * IdUtil.idAsUuid.
     */
    private final UUID shardContext;
    private UserStatus status;
    private Instant lastLogin;
    /**
     * JdbcUserRepository.save raises this by one on each call.
     */
    private long version;
    /**
     * Only the constructor sets this; there is no setter.
     */
    private boolean valid;

    public UserRecord(UUID id, String idUuid, UserType type, UserStatus status, Instant lastLogin, long version,
                      UUID applicationAccountId, UUID shardContext, boolean valid) {
        this.id = id;
        this.idUuid = idUuid;
        this.type = type;
        this.status = status;
        this.lastLogin = lastLogin;
        this.version = version;
        this.applicationAccountId = applicationAccountId;
        this.shardContext = shardContext;
        this.valid = valid;
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public String getIdUuid() {
        return idUuid;
    }

    @Override
    public UserType getType() {
        return type;
    }

    @Override
    public Instant getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(Instant lastLogin) {
        this.lastLogin = lastLogin;
    }

    @Override
    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    @Override
    public UserStatus getStatus() {
        return status;
    }

    public void setStatus(UserStatus status) {
        this.status = status;
    }

    @Override
    public UUID getApplicationAccountId() {
        return applicationAccountId;
    }

    @Override
    public UUID getShardContext() {
        return shardContext;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Leaves out lastLogin, version, applicationAccountId and valid, so log lines show identity
     * and status only.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("idUuid", idUuid)
                .add("type", type)
                .add("status", status)
                .add("shardContext", shardContext)
                .toString();
    }
}
