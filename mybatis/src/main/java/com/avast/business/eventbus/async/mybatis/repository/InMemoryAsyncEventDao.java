/*
 * Keeps async event records in two in-memory concurrent maps, giving the simple lookups, saves and
 * deletes of the DAO without a database, while the versioned, batch and foreign-key operations are
 * refused. A record enters the main map through create, which gives it its id; update then either
 * replaces it in place or, when it is marked failed, moves it to the trash map. Lookups and
 * deletes see only the main map. The maps hold the callers' objects themselves, so later changes
 * to a stored record show through get.
 */
package com.avast.business.eventbus.async.mybatis.repository;

import com.avast.business.id.UUIDByteStringMapper;
import com.avast.business.persistence.mybatis.dao.Persistable;
import com.avast.business.persistence.mybatis.dao.exception.DataStorageException;
import com.avast.business.persistence.mybatis.dao.exception.EntityNotFoundException;
import com.avast.business.persistence.mybatis.dao.exception.info.EntityWithIdInfo;
import com.google.common.collect.Maps;
import com.google.protobuf.ByteString;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * In-memory AsyncEventDao keyed by record id, with a second map for failed records. Null ids throw
 * NullPointerException, as the concurrent maps reject null keys.
 */
public class InMemoryAsyncEventDao implements AsyncEventDao {
    /**
     * Main store from create until a delete, or until an update marks the record failed; get,
     * getByIdAndStale, size and both deletes read or change only this map.
     */
    private final Map<ByteString, AsyncEventRecord> repo = Maps.newConcurrentMap();
    /**
     * Written only by update; no lookup or delete reaches it, so records here are seen only
     * through trashSize and removed only by clear.
     */
    private final Map<ByteString, AsyncEventRecord> trashRepo = Maps.newConcurrentMap();

    @Override
    public AsyncEventRecord create(final AsyncEventRecord record, final boolean eraseId) throws DataStorageException {
        // The eraseId flag is ignored, so a new id is assigned whether it is true or false.
        return create(record);
    }

    @Override
    public AsyncEventRecord create(final AsyncEventRecord asyncEventRecord) {
        // A fresh random UUID always replaces any id already on the record, and the caller's
        // object is changed and stored by reference.
        final ByteString id = UUIDByteStringMapper.uuidToByteString(UUID.randomUUID());
        asyncEventRecord.setId(id);
        repo.put(id, asyncEventRecord);
        return asyncEventRecord;
    }

    @Override
    public List<AsyncEventRecord> getByIdAndStale(final ByteString eventId, final long stalePeriodMillis, final int maxRecords) {
        // Only an exact id match is returned, and the stale period and record limit are ignored,
        // so the result holds zero or one record; a record already moved to trash is not found.
        final AsyncEventRecord asyncEventRecord = repo.get(eventId);
        if (asyncEventRecord != null) {
            // Collections.singletonList and emptyList are immutable, so callers cannot add to or
            // remove from the returned list.
            return Collections.singletonList(asyncEventRecord);
        }
        return Collections.emptyList();
    }

    @Override
    public void delete(final ByteString id) {
        // Removing an unknown id does nothing and raises no error; the trash map is left as it is.
        repo.remove(id);
    }

    @Override
    public AsyncEventRecord get(final ByteString eventId) {
        // The -1 arguments have no effect, because the lookup above ignores them.
        final List<AsyncEventRecord> asyncEventRecords = getByIdAndStale(eventId, -1L, -1);
        if (!asyncEventRecords.isEmpty()) {
            return asyncEventRecords.get(0);
        }
        return null;
    }

    @Override
    public AsyncEventRecord update(final AsyncEventRecord obj) throws DataStorageException {
        final AsyncEventRecord asyncEventRecord = repo.get(obj.getId());
        // Unlike delete, which ignores a missing id, update throws when no record has this id.
        if (asyncEventRecord == null) {
            throw new EntityNotFoundException(new EntityWithIdInfo(obj));
        }
        // A failed record moves from the main map into the trash map, which trashSize counts.
        if (obj.isFailed()) {
            repo.remove(obj.getId());
            trashRepo.put(obj.getId(), obj);
            return obj;
        }
        // The passed object replaces the stored one whole; fields are not merged, and the map
        // afterwards holds the caller's instance.
        repo.put(obj.getId(), obj);
        return obj;
    }

    @Override
    public void delete(final AsyncEventRecord obj) throws DataStorageException {
        // Only the id of the passed record is used, as in delete by id, so a copy with other field
        // values still removes the stored record.
        repo.remove(obj.getId());
    }

    public int size() {
        return repo.size();
    }

    /**
     * For example, create followed by update of the same record when its isFailed returns true
     * moves size from 1 to 0 and trashSize from 0 to 1.
     */
    public int trashSize() {
        return trashRepo.size();
    }

    /**
     * Empties both the main map and the trash map.
     */
    public void clear() {
        repo.clear();
        trashRepo.clear();
    }

    /**
     * This and the operations below are not supported by this store and always throw
     * UnsupportedOperationException.
     */
    @Override
    public AsyncEventRecord get(final ByteString id, final boolean includeInvalid) throws DataStorageException {
        throw new UnsupportedOperationException();
    }

    public List<AsyncEventRecord> batchCreate(final List<AsyncEventRecord> objects) throws DataStorageException {
        throw new UnsupportedOperationException();
    }

    public List<AsyncEventRecord> batchUpdate(final List<AsyncEventRecord> objects) throws DataStorageException {
        throw new UnsupportedOperationException();
    }

    @Override
    public AsyncEventRecord update(final AsyncEventRecord dto, final boolean versioned) throws DataStorageException {
        throw new UnsupportedOperationException();
    }

    public List<AsyncEventRecord> batchUpdate(final List<AsyncEventRecord> objects, final boolean versioned) throws DataStorageException {
        throw new UnsupportedOperationException();
    }

    @Override
    public <F extends Persistable> void updateForeignKey(final ByteString foreignId, final ByteString newForeignId, final Class<F> foreignClass) throws DataStorageException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void delete(final ByteString id, final long version) throws DataStorageException {
        throw new UnsupportedOperationException();
    }

    public void batchDelete(final List<ByteString> objectIds, final List<Long> objectVersions) throws DataStorageException {
        throw new UnsupportedOperationException();
    }

    public void batchDelete(final List<AsyncEventRecord> objects) throws DataStorageException {
        throw new UnsupportedOperationException();
    }

    @Override
    public AsyncEventRecord getCheckExists(final ByteString id) throws DataStorageException {
        throw new UnsupportedOperationException();
    }

    @Override
    public <F extends Persistable> List<AsyncEventRecord> getByForeignKey(final ByteString foreignId, final Class<F> foreignClass) throws DataStorageException {
        throw new UnsupportedOperationException();
    }

    public void batchDelete(final List<AsyncEventRecord> objects, final boolean versioned) throws DataStorageException {
        throw new UnsupportedOperationException();
    }

    @Override
    public <F extends Persistable> void deleteByForeignKey(final ByteString foreignId, final Class<F> foreignClass) throws DataStorageException {
        throw new UnsupportedOperationException();
    }

    public <F extends Persistable> void batchDeleteByForeignKey(final List<ByteString> foreignIds, final Class<F> foreignClass) throws DataStorageException {
        throw  new UnsupportedOperationException();
    }

    public Class<AsyncEventRecord> getPersistableClass() {
        throw new UnsupportedOperationException();
    }
}
