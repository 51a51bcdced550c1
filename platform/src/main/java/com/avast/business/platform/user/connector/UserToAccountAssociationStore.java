package com.avast.business.platform.user.connector;

import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.platform.user.model.ExternalUser;
import com.google.protobuf.ByteString;

import java.util.Optional;

/**
 * @deprecated by now it supports only one shard for a user, we shall use {@link UserToAccountsMapper}
 */
@Deprecated
public interface UserToAccountAssociationStore {

    /**
     * Links user and shard context together.
     * You can link only one connection for one user - use it e.g. for registration.
     *
     * @param userId    user id
     * @param accountId account id
     */
    void link(String userId, ByteString accountId);

    /**
     * Unlinks user and shard context.
     *
     * @param userId user id
     */
    void unlink(String userId);

    /**
     * Resolves - returns shard context for a user.
     *
     * @param userId user id
     * @return optional with shard context
     */
    Optional<ShardContext<?>> shardContext(String userId);

    /**
     * Resolves by the external user object instead of its id. Like shardContext, it yields at most
     * one shard.
     */
    Optional<ShardContext<?>> shardContextForUser(ExternalUser externalUser);

}
