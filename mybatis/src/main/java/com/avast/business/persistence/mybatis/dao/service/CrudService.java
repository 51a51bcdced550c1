/*
 * Declares the CRUD operations on persistable items keyed by ID.
 */
package com.avast.business.persistence.mybatis.dao.service;

import com.avast.business.persistence.mybatis.dao.Persistable;

import java.util.List;

public interface CrudService<ID, T extends Persistable<ID>> {

    T get(final ID id);

    T create(final T item);

    T update(final T item);

    List<T> batchUpdate(final List<T> items);

    /**
     * Delete takes the item's version as well as its ID.
     */
    void delete(final ID id, final long version);
}
