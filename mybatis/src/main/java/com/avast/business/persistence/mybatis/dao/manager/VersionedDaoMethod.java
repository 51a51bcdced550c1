package com.avast.business.persistence.mybatis.dao.manager;

import com.avast.business.persistence.mybatis.dao.Persistable;

/**
 * Copy of SimpleDaoMethod with long version argument.
 * Used with updateInStorage method to hand over original DTO version to any storage updates using versioning.
 */
public interface VersionedDaoMethod<T extends Persistable> {


    /**
     * Handles data update (id in db stays the same), but increments version.
     * Data must exist in db in order to be successfully updated.
     *
     * Data update will fail if the old version does not match the actual db data.
     * (can detect concurrent modification)
     *
     * @param dto
     * @param oldVersion
     * @return count of updated rows
     */
    int execute(T dto, long oldVersion);
}
