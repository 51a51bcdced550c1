/*
 * Maps a persisted object to its shard context. A TestItem yields a ByteString context built from
 * its company id, and any other type yields an empty Optional.
 */
package com.avast.business.application.persistence;

import com.avast.bc.sharding.model.ByteStringShardContext;
import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.persistence.mybatis.dao.Persistable;
import com.avast.business.persistence.mybatis.dao.verify.ShardContextLookup;

import java.util.Optional;

import javax.inject.Named;

/**
 * The shard context of a {@link TestItem}: its company.
 */
@Named
public class TestItemShardContextLookup implements ShardContextLookup {

    @Override
    public Optional<ShardContext<?>> lookup(Persistable dto) {
        // A null dto fails the instanceof test and gets an empty Optional.
        return dto instanceof TestItem
                ? Optional.of(new ByteStringShardContext(((TestItem) dto).getCompanyId()))
                : Optional.empty();
    }
}
