/*
 * Maps a persistable object to its shard context, or returns empty when this lookup cannot tell.
 */
package com.avast.business.persistence.mybatis.dao.verify;

import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.persistence.mybatis.dao.Persistable;

import java.util.Optional;

public interface ShardContextLookup {

    Optional<ShardContext<?>> lookup(Persistable dto);
}
