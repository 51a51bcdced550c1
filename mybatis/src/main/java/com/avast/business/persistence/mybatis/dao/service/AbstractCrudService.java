/*
 * Serves as the base for CRUD services: get, create, update and delete each pass straight through
 * to the DAO that a subclass returns from getDao, and return whatever that DAO returns.
 */
package com.avast.business.persistence.mybatis.dao.service;

import com.avast.business.persistence.mybatis.dao.CrudDao;
import com.avast.business.persistence.mybatis.dao.Persistable;

import java.util.List;

import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public abstract class AbstractCrudService<ID,T extends Persistable<ID>> implements CrudService<ID,T> {

    private static Logger LOGGER =LoggerFactory.getLogger(AbstractCrudService.class);

    @Override
    public T get(final ID id) {
        return getDao().get(id);
    }

    @Override
    public T create(final T item) {
        return getDao().create(item);
    }

    @Override
    public T update(final T item) {
        return getDao().update(item);
    }

    @Override
    public List<T> batchUpdate(final List<T> items) {
        throw new UnsupportedOperationException("batchUpdate currently not supported.");
    }

    @Override
    public void delete(final ID id, final long version) {
        getDao().delete(id, version);
    }

    /**
     * Called afresh on every operation, so a subclass must return a ready DAO whenever any of
     * these methods runs.
     */
    protected abstract CrudDao<ID,T> getDao();
}
