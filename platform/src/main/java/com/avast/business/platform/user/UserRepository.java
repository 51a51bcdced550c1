/*
 * Declares persistence for user records of any UserDbRecord subtype T: lookups by a single id, by
 * an id collection, or by uuid string within a shard context, plus save and delete.
 */
package com.avast.business.platform.user;

import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.platform.user.model.UserDbRecord;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public interface UserRepository<T extends UserDbRecord> {

    Optional<T> findByIdAndValidIsTrue(UUID userId);

    List<T> findByIdIn(Collection<UUID> userIds);

    Optional<T> findByIdUuidAndShardContext(String uuid, ShardContext<?> shardContext);

    void delete(T user);

    T save(T user);

}
