/*
 * Declares operations that link users to accounts: checking, listing, adding and removing links,
 * keyed by an ExternalUser or by a plain user id string. It also covers user lookups by email or
 * uuid and per-account updates of name and last login. Accounts come back as shard contexts or as
 * UserAccountMapping lists.
 */
package com.avast.business.platform.user;

import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.persistence.sharding.ShardAwareId;
import com.avast.business.platform.user.model.ExternalUser;
import com.avast.business.platform.user.model.UserAccountMapping;

import java.util.List;
import java.util.Optional;
import java.util.Set;

public interface UserMappingService {

    boolean hasAnyAccount(ExternalUser externalUser);

    boolean hasAccount(ExternalUser externalUser, ShardAwareId accountKey);

    Set<ShardContext<?>> getAccounts(String userId);

    Set<ShardContext<?>> getAccounts(ExternalUser externalUser);

    /**
     * Forwards the user's id to the String overload, so implementers only write that one; a null
     * externalUser throws NullPointerException.
     */
    default void addAccount(ExternalUser externalUser, ShardAwareId accountKey) {
        addAccount(externalUser.getId(), accountKey);
    }

    void addAccount(String userId, ShardAwareId accountKey);

    void removeAccount(ExternalUser externalUser, ShardAwareId accountKey);

    void removeAccount(String userId, ShardAwareId accountKey);

    /**
     * Yields at most one shard context, whereas getAccounts returns a set for one user.
     */
    @Deprecated
    Optional<ShardContext<?>> shardContextForExternalUser(ExternalUser externalUser);

    Optional<? extends ExternalUser> userByEmail(String email);

    Optional<ExternalUser> userByUuid(String uuid);

    List<ExternalUser> usersByUuid(Set<String> uuids);

    void updateAccountName(ShardAwareId accountKey, String name);

    void updateLastLogin(String userId, ShardAwareId accountKey);

    List<UserAccountMapping> getUserAccountMappingsForUser(String userId);

    List<UserAccountMapping> getUserAccountMappingsForAccount(ShardAwareId accountKey);

}
