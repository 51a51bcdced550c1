/*
 * Implements CrudDao for ByteString-keyed entities over a plain list. Create and update store
 * copies, and ids come from a static generator. Delete is soft: the entry is replaced by a copy
 * with valid set to false, so get and getCheckExists skip it, while size and count still include
 * it. Foreign-key operations, the id/version and versioned batch deletes, and getPersistableClass
 * throw UnsupportedOperationException.
 */
package com.avast.business.persistence.mybatis.dao.manager.impl;

import com.avast.business.persistence.id.ByteStringIdGenerator;
import com.avast.business.persistence.id.IdGenerator;
import com.avast.business.persistence.id.UUIDGenerator;
import com.avast.business.persistence.mybatis.dao.CrudDao;
import com.avast.business.persistence.mybatis.dao.Persistable;
import com.avast.business.persistence.mybatis.dao.exception.DataStorageException;
import com.avast.business.persistence.mybatis.dao.exception.EntityNotFoundException;
import com.avast.business.persistence.mybatis.dao.exception.OptimisticLockException;
import com.avast.business.persistence.mybatis.dao.exception.info.EntityWithIdInfo;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public abstract class InMemoryAbstractCrudDao<T extends Persistable<ByteString>> implements CrudDao<ByteString, T> {

    /**
     * Static, so every instance and subclass draws ids from this one generator, a
     * ByteStringIdGenerator wrapping a UUIDGenerator.
     */
    private static IdGenerator<ByteString> idGenerator = new ByteStringIdGenerator(new UUIDGenerator());

    private ByteString nextId() {
        return idGenerator.generate();
    }

    //
    // basic storage methods
    //

    private List<T> data = new ArrayList<>();

    /**
     * Reset this service by removing all of the internal data copies.
     */
    public final void reset() {
        // Clears every entry, soft-deleted ones included.
        data.clear();
    }

    /**
     * @return amount of data in this storage.
     */
    public final int size() {
        // Counts soft-deleted entries too: after creating two entities and deleting one, size is 2
        // while sizeOfValid is 1.
        return data.size();
    }

    public final int sizeOfValid() {
        return (int) data().filter(Persistable::isValid).count();
    }

    /**
     * @return data stored in the storage
     */
    protected Stream<T> data() {
        // Streams the live list, letting subclasses write their own lookups; entries marked
        // invalid are not filtered out.
        return data.stream();
    }

    protected final Iterator<T> dataIterator() {
        return data.iterator();
    }

    /**
     * Same value as size, invalid entries included.
     */
    public int count() {
        return data.size();
    }

    /**
     * Stores the item as given, with no copy and no new id, unlike create.
     */
    public void add(T item) {
        data.add(item);
    }

    //
    // implementation of CrudDao
    //

    @Override
    public final T get(ByteString id) throws DataStorageException {
        // Only valid entries match; the first with an equal id is returned, or null when none
        // exists.
        return data().filter(Persistable::isValid).filter((item) -> item.getId().equals(id))
                .findFirst().orElse(null);
    }

    @Override
    public T get(ByteString id, boolean includeInvalid) throws DataStorageException {
        // With includeInvalid true, soft-deleted entries can be returned as well.
        return data().filter((group) -> group.getId().equals(id) && (includeInvalid || group.isValid()))
                .findFirst().orElse(null);
    }

    @Override
    public T getCheckExists(ByteString id) throws DataStorageException {
        // Like get(id), but a missing or soft-deleted entry raises EntityNotFoundException instead
        // of returning null.
        T result = data().filter((group) -> group.getId().equals(id) && group.isValid())
                .findFirst().orElse(null);
        if (result == null) {
            final EntityWithIdInfo entityWithIdInfo = new EntityWithIdInfo("Group", id);
            throw new EntityNotFoundException(entityWithIdInfo);
        }
        return result;

    }

    @Override
    public <F extends Persistable> List<T> getByForeignKey(ByteString foreignId, Class<F> foreignClass)
            throws DataStorageException {
        throw new UnsupportedOperationException();
    }

    @Override
    public T create(T obj) throws DataStorageException {
        // Any id on obj is replaced by a fresh one. The stored copy is the object returned, so
        // later changes the caller makes to it also change storage.
        T copy = (T) obj.copy();
        copy.setId(nextId());
        data.add(copy);
        return copy;
    }

    @Override
    public T create(T obj, boolean eraseId) throws DataStorageException {
        // eraseId is ignored; create always assigns a fresh id.
        return create(obj);
    }

    @Override
    public List<T> batchCreate(List<T> objects) throws DataStorageException {
        List<T> results = new ArrayList<T>();
        // Entities are created one by one, so if one fails, those before it stay stored.
        objects.forEach(o -> results.add(create(o)));
        return results;
    }

    @Override
    public final T update(T obj) throws DataStorageException {
        // Replacement removes the old entry and appends the copy, so the updated entity moves to
        // the end of the list and iteration order changes.
        if (obj.getId() == null) {
            throw new IllegalArgumentException("DTO must be persisted before it can be updated: " + obj);
        }

        // get finds only valid entries; when none has this id, nothing is removed and the copy is
        // still appended.
        T dtoToRemove = get(obj.getId());
        data.remove(dtoToRemove);

        T dtoToAdd = (T) obj.copy();
        data.add(dtoToAdd);
        return dtoToAdd;
    }

    @Override
    public List<T> batchUpdate(List<T> objects) throws DataStorageException {
        List<T> results = new ArrayList<>();
        objects.forEach(o -> results.add(update(o)));
        return results;
    }

    @Override
    public T update(T dto, boolean versioned) throws DataStorageException {
        if (dto.getId() == null) {
            throw new IllegalArgumentException("DTO must be persisted before it can be updated: " + dto);
        }

        T dtoToRemove = get(dto.getId());

        // Only checks that the stored version equals dto's version; no new version is assigned
        // here, so the caller controls the stored version.
        if (versioned) {
            if (dtoToRemove == null) {
                throw new IllegalArgumentException("DTO returned from db is null - not exists");
            } else if (dtoToRemove.getVersion() != dto.getVersion()) {
                // data was updated in the meantime
                throw new OptimisticLockException(new EntityWithIdInfo(dto));
            }
        }

        // Removal comes after the checks, so a failed check leaves storage unchanged.
        data.remove(dtoToRemove);

        T dtoToAdd = (T) dto.copy();
        data.add(dtoToAdd);
        return dtoToAdd;
    }

    @Override
    public List<T> batchUpdate(List<T> objects, boolean versioned) throws DataStorageException {
        List<T> results = new ArrayList<>();
        objects.forEach(o -> results.add(update(o, versioned)));
        return results;
    }

    @Override
    public <F extends Persistable> void updateForeignKey(ByteString foreignId, ByteString newForeignId,
                                                         Class<F> foreignClass) throws DataStorageException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void delete(ByteString id, long version) throws DataStorageException {
        // Only valid entries are found, so an unknown or already soft-deleted id throws
        // EntityNotFoundException.
        T obj = getCheckExists(id);
        // Stored version 3 with version 2 passed in raises OptimisticLockException and nothing is
        // deleted.
        if (obj.getVersion() != version) {
            // data was updated in the meantime
            throw new OptimisticLockException(new EntityWithIdInfo(obj));
        }

        delete(obj);
    }

    @Override
    public void batchDelete(List<ByteString> objectIds, List<Long> objectVersions) throws DataStorageException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void delete(T obj) throws DataStorageException {
        T dto = (T) obj.copy();
        // Soft delete: an invalid copy replaces the valid entry through update, so it stays in the
        // list but lookups skip it.
        dto.setValid(false);
        update(dto);
    }

    @Override
    public void batchDelete(List<T> objects) throws DataStorageException {
        objects.forEach(this::delete);
    }

    @Override
    public void delete(ByteString id) throws DataStorageException {
        T obj = (T) getCheckExists(id).copy();
        delete(obj);
    }

    @Override
    public void batchDelete(List<T> objects, boolean versioned) throws DataStorageException {
        throw new UnsupportedOperationException();
    }

    @Override
    public <F extends Persistable> void deleteByForeignKey(ByteString foreignId, Class<F> foreignClass)
            throws DataStorageException {
        throw new UnsupportedOperationException();
    }

    @Override
    public <F extends Persistable> void batchDeleteByForeignKey(List<ByteString> foreignIds, Class<F> foreignClass)
            throws DataStorageException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Class<T> getPersistableClass() {
        throw new UnsupportedOperationException();
    }

    /**
     * Hard removal through the list's equals-based remove, unlike delete, which only marks the
     * entry invalid.
     */
    protected void remove(T dto) {
        data.remove(dto);
    }
}
