/*
 * Implements create, read, update and delete for one Persistable DTO type by running fixed-id
 * MyBatis statements through getMyBatisDao(), passing named parameters in immutable maps. Inserts
 * and updates go through the DaoManager, which gets a callback that runs the real statement on the
 * DTO it hands back. Versioned updates also pass the expected version supplied by the DaoManager.
 * Deletion is soft: the row is read back, marked invalid, optionally given the caller's version,
 * and saved with an update. Foreign-key methods find the column for a foreign class in the
 * DaoManager's mapping of the namespaced default result map, then select or update rows by that
 * column.
 */
package com.avast.business.persistence.mybatis.dao;

import com.avast.business.persistence.mybatis.MyBatisConfiguration;
import com.avast.business.persistence.mybatis.dao.exception.DataStorageException;
import com.avast.business.persistence.mybatis.dao.manager.DaoManager;
import com.avast.business.persistence.mybatis.dao.manager.SimpleDaoMethod;
import com.avast.business.persistence.mybatis.dao.manager.VersionedDaoMethod;
import com.avast.business.persistence.mybatis.transaction.TransactionClient;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.exceptions.PersistenceException;
import org.apache.ibatis.mapping.ResultMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link CrudDao} implementation with basic MyBatis integration.
 * <p>
 * Create, update and delete operations are implemented as <tt>insert</tt>, <tt>update</tt> and <tt>update</tt>, where delete marks
 * the object DTO as invalid in the DB.
 */
public abstract class PlainAbstractCrudDao<ID, T extends Persistable<ID>> extends AbstractDao implements CrudDao<ID, T> {

    private static Logger LOGGER = LoggerFactory.getLogger(PlainAbstractCrudDao.class);

    /**
     * These names are passed as statement ids to the getMyBatisDao() calls below.
     */
    public static final String SQL_QUERY_SELECT_ONE = "selectOne";
    protected static final String SQL_QUERY_INSERT_ONE = "insertOne";
    protected static final String SQL_QUERY_UPDATE_ONE = "updateOne";
    protected static final String SQL_QUERY_UPDATE_FOREIGN_KEY = "updateForeignKey";
    protected static final String SQL_QUERY_SELECT_BY_FOREIGN_KEY = "selectByForeignKey";

    /**
     * Keys of the parameter maps; the mapper statements read their values under these names, so
     * renaming one changes what a statement receives.
     */
    public static final String SQL_PARAM_ID = "id";
    protected static final String SQL_PARAM_VALID_ONLY = "validOnly";
    protected static final String SQL_PARAM_EXPECTED_VERSION = "expectedVersion";
    protected static final String SQL_PARAM_OBJ = "obj";
    protected static final String SQL_PARAM_CONSTRAINED_QUERY = "query";
    protected static final String SQL_PARAM_FOREIGN_KEY_COLUMN = "foreignKeyColumn";
    protected static final String SQL_PARAM_FOREIGN_KEY_VALUE = "foreignKeyValue";
    protected static final String SQL_PARAM_FOREIGN_KEY_NEW_VALUE = "foreignKeyNewValue";
    protected static final String SQL_PARAM_DELETE = "delete";

    /**
     * Namespaced with buildNamespacedId before the DaoManager looks up its foreign-class column
     * mapping.
     */
    public static final String RESULT_MAP_ID_DEFAULT = "defaultMap";

    /**
     * Passed to daoManager.checkObjectExists and returned by getPersistableClass.
     */
    private Class<T> persistableClass;

    protected MyBatisConfiguration myBatisConfiguration;

    protected DaoManager<ID> daoManager;


    /**
     * @param clazz DTO class
     */
    public PlainAbstractCrudDao(Class<T> clazz) {
        // daoManager and myBatisConfiguration stay null here unless a subclass assigns the
        // protected fields, and every write and existence check goes through daoManager.
        persistableClass = clazz;
    }

    /**
     * @param persistableClass DTO class
     */
    public PlainAbstractCrudDao(Class<T> persistableClass, MyBatisConfiguration myBatisConfiguration,
                                DaoManager<ID> daoManager, TransactionClient transactionClient) {
        super(transactionClient);
        this.persistableClass = persistableClass;
        this.myBatisConfiguration = myBatisConfiguration;
        this.daoManager = daoManager;
    }

    @Override
    public Class<T> getPersistableClass() {
        return persistableClass;
    }

    @Override
    public T get(ID id) throws DataStorageException {
        // By default only valid (not soft-deleted) rows are asked for.
        return get(id, false);
    }

    @Override
    public T get(ID id, boolean includeInvalid) throws PersistenceException {
        // validOnly is the negation of includeInvalid; for example get(5, false) sends {id=5,
        // validOnly=true}.
        return getMyBatisDao().selectOne(SQL_QUERY_SELECT_ONE, ImmutableMap.of(SQL_PARAM_ID, id, SQL_PARAM_VALID_ONLY, !includeInvalid));
    }

    @Override
    public T getCheckExists(ID id) throws DataStorageException {
        // Uses the valid-only lookup, so the value checked by the DaoManager comes from a query
        // with validOnly=true.
        T dtoFromDb = get(id);
        daoManager.checkObjectExists(dtoFromDb, id, persistableClass);
        return dtoFromDb;
    }

    @Override
    public <F extends Persistable> List<T> getByForeignKey(ID foreignId, Class<F> foreignClass) throws DataStorageException {
        // If foreignClass maps to a column named owner_id, the statement receives
        // {foreignKeyColumn=owner_id, foreignKeyValue=foreignId}.
        String resultMapId = getMyBatisDao().buildNamespacedId(RESULT_MAP_ID_DEFAULT);
        Map<Class, ResultMapping> foreignClassColumnMapping = daoManager.getResultMapClassFieldMapping(resultMapId);
        // foreignClass must have an entry in the mapping; a missing key yields null here and a
        // NullPointerException at getColumn().
        ResultMapping resultMapping = foreignClassColumnMapping.get(foreignClass);
        ImmutableMap<String, Object> parameters = ImmutableMap.of(SQL_PARAM_FOREIGN_KEY_COLUMN, resultMapping.getColumn(),
                SQL_PARAM_FOREIGN_KEY_VALUE, foreignId);
        return getMyBatisDao().selectList(SQL_QUERY_SELECT_BY_FOREIGN_KEY, parameters);
    }

    @Override
    protected String fetchNamespace() {
        return null;
    }

    @Override
    public T create(T dto, boolean eraseId) throws DataStorageException {
        // Clearing the id changes the caller's own DTO object.
        if (eraseId) {
            dto.setId(null);
        }
        // createInStorage receives the DTO and a callback; the callback inserts the DTO that the
        // DaoManager passes in, and its int result goes back to the DaoManager, whose returned
        // object is what create returns.
        return daoManager.createInStorage(dto, new SimpleDaoMethod<T>() {
            @Override
            public int execute(T checkedDto) {
                return getMyBatisDao().insert(SQL_QUERY_INSERT_ONE, checkedDto);
            }
        });
    }

    @Override
    public T create(T dto) {
        // The one-argument create always erases the id, so an id set by the caller is dropped
        // before the insert.
        return create(dto, true);
    }

    @Override
    public List<T> batchCreate(List<T> objects) throws DataStorageException {
        // Elements are created one at a time in list order, and results keep that order; an
        // exception stops the loop after the earlier inserts have been issued.
        List<T> result = new ArrayList<>();
        for (T dto : objects) {
            result.add(create(dto));
        }
        return result;
    }

    @Override
    public T update(T dto) {
        // Updates are versioned unless the caller asks otherwise.
        return update(dto, true);
    }

    @Override
    public List<T> batchUpdate(List<T> objects) throws DataStorageException {
        List<T> result = new ArrayList<>();
        for (T dto : objects) {
            result.add(update(dto));
        }
        return result;
    }

    @Override
    public T update(T dto, boolean versioned) {
        T updated;
        if (versioned) {
            // The DaoManager supplies expectedVersion to the callback, which sends it beside the
            // object so the updateOne statement can compare versions.
            updated = daoManager.updateInStorage(dto, new VersionedDaoMethod<T>() {
                @Override
                public int execute(T checkedDto, long expectedVersion) {
                    return getMyBatisDao().update(SQL_QUERY_UPDATE_ONE, ImmutableMap.of(SQL_PARAM_OBJ, checkedDto, SQL_PARAM_EXPECTED_VERSION, expectedVersion));
                }
            });
        } else {
            // The unversioned map carries only obj, with no expectedVersion key.
            updated = daoManager.updateInStorage(dto, new SimpleDaoMethod<T>() {
                @Override
                public int execute(T checkedDto) {
                    return getMyBatisDao().update(SQL_QUERY_UPDATE_ONE, ImmutableMap.of(SQL_PARAM_OBJ, checkedDto));
                }
            });
        }
        return updated;
    }

    @Override
    public List<T> batchUpdate(List<T> objects, boolean versioned) throws DataStorageException {
        List<T> result = new ArrayList<>();
        for (T dto : objects) {
            result.add(update(dto, versioned));
        }
        return result;
    }

    @Override
    public void delete(ID id, long version) {
        deleteInternal(id, version);
    }

    @Override
    public void batchDelete(List<ID> objectIds, List<Long> objectVersions) throws DataStorageException {
        // Ids and versions are paired by index, so a mismatch is rejected before any row is
        // touched; for example ids [1, 2] with versions [7] throws at once.
        if (objectIds == null || objectVersions == null) {
            throw new IllegalArgumentException("ObjectIds or ObjectVersions cannot be null!");
        }

        if (objectIds.size() != objectVersions.size()) {
            throw new IllegalArgumentException("ObjectIds and ObjectVersions lists must have the same size!");
        }
        for (int i = 0; i < objectIds.size(); i++) {
            delete(objectIds.get(i), objectVersions.get(i));
        }
    }

    @Override
    public void delete(T obj) throws DataStorageException {
        // Uses the DTO's own id and version, so this is a versioned soft delete.
        delete(obj.getId(), obj.getVersion());
    }

    @Override
    public void batchDelete(List<T> objects) throws DataStorageException {
        for (T dto : objects) {
            delete(dto);
        }
    }

    @Override
    public void delete(ID id) {
        // A null version makes deleteInternal run an unversioned update.
        deleteInternal(id, null);
    }

    @Override
    public void batchDelete(List<T> objects, boolean versioned) throws DataStorageException {
        for (T dto : objects) {
            // When versioned is false, null is passed so the row's stored version is kept and no
            // version check is asked for.
            deleteInternal(dto.getId(), versioned ? dto.getVersion() : null);
        }
    }

    /**
     * Reads the row with getCheckExists, sets valid to false and saves it with update. A non-null
     * version overwrites the loaded one, so the version given to updateInStorage is the caller's,
     * not the one read from storage.
     */
    private void deleteInternal(ID id, Long version) {
        T dto = getCheckExists(id);
        dto.setValid(false);
        boolean versioned = version != null;
        if (versioned) {
            dto.setVersion(version);
        }
        update(dto, versioned);
    }

    @Override
    public <F extends Persistable> void deleteByForeignKey(ID foreignId, Class<F> foreignClass) throws DataStorageException {
        // The same id is passed as both old and new value, with delete=true, so the
        // updateForeignKey statement receives delete=true and equal foreignKeyValue and
        // foreignKeyNewValue.
        updateForeignKey(foreignId, foreignId, foreignClass, true);
    }

    @Override
    public <F extends Persistable> void batchDeleteByForeignKey(List<ID> foreignIds, Class<F> foreignClass) throws DataStorageException {
        for (ID id : foreignIds) {
            deleteByForeignKey(id, foreignClass);
        }
    }

    @Override
    public <F extends Persistable> void updateForeignKey(ID foreignId, ID newForeignId, Class<F> foreignClass) throws DataStorageException {
        // delete=false marks this as a plain re-pointing of the foreign key.
        updateForeignKey(foreignId, newForeignId, foreignClass, false);
    }

    private <F extends Persistable> int updateForeignKey(ID foreignId, ID newForeignId, Class<F> foreignClass, boolean delete) throws DataStorageException {
        String resultMapId = getMyBatisDao().buildNamespacedId(RESULT_MAP_ID_DEFAULT);
        Map<Class, ResultMapping> foreignClassColumnMapping = daoManager.getResultMapClassFieldMapping(resultMapId);
        ResultMapping resultMapping = foreignClassColumnMapping.get(foreignClass);
        ImmutableMap<String, Object> parameters;
        // ImmutableMap rejects null values, so a null newForeignId is left out of the map rather
        // than put in it.
        if (newForeignId != null) {
            parameters = ImmutableMap.of(SQL_PARAM_FOREIGN_KEY_COLUMN, resultMapping.getColumn(), SQL_PARAM_FOREIGN_KEY_VALUE, foreignId,
                    SQL_PARAM_FOREIGN_KEY_NEW_VALUE, newForeignId, SQL_PARAM_DELETE, delete);
        } else {
            parameters = ImmutableMap.of(SQL_PARAM_FOREIGN_KEY_COLUMN, resultMapping.getColumn(), SQL_PARAM_FOREIGN_KEY_VALUE, foreignId,
                    SQL_PARAM_DELETE, delete);
        }
        // Returns the int from update; the public callers discard it.
        return getMyBatisDao().update(SQL_QUERY_UPDATE_FOREIGN_KEY, parameters);
    }


    protected DaoManager<ID> getDaoManager() {
        return daoManager;
    }

}
