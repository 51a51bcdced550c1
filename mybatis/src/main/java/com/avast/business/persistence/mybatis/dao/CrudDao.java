package com.avast.business.persistence.mybatis.dao;

import com.avast.business.persistence.mybatis.dao.exception.DataStorageException;

import java.util.List;

/**
 * Storage contract for one persistable type identified by ID. Lookups and updates report a missing
 * row as null rather than throwing, so callers must check for null. Version-checked operations
 * compare against the version that T carries as a VersionedObject. Every storage failure surfaces
 * as a checked DataStorageException.
 */
public interface CrudDao<ID, T extends Persistable<ID>> {

    /**
     * Returns DTO by its identifier.
     *
     * @param dtoId DTO identifier
     * @return DTO or null
     */
    T get(ID dtoId) throws DataStorageException;

    /**
     * Same as get(ID), with an extra flag passed through. What withDeleted includes is decided by
     * the implementation.
     */
    T get(ID dtoId, boolean withDeleted) throws DataStorageException;

    /**
     * Returns DTO by its identifier.
     *
     * @param dtoId DTO identifier
     * @return DTO or null
     * @throws BusinessConsoleException if DTO doesn't exist
     */
    T getCheckExists(ID dtoId) throws DataStorageException;

    /**
     * Gets model by its foreign identifier.
     *
     * @param foreignId     foreign identifier
     * @param foreignClass  foreign class
     * @param <F>           foreign type
     * @return model with foreign identifier or null
     * @throws DataStorageException in case of invalid foreign identifier
     */
    <F extends Persistable> List<T> getByForeignKey(ID foreignId, Class<F> foreignClass) throws DataStorageException;

    /**
     * Creates given DTO (DTO identifier must be null).
     *
     * @param dto DTO to be created
     * @return created DTO with set identifier
     */
    T create(T dto) throws DataStorageException;

    /**
     * In BusinessConsoleAbstractCrudDao, true nulls the id before insert so storage assigns one,
     * except for classes named CompanyGroup. False leaves the id on the DTO.
     */
    T create(T dto, boolean eraseId) throws DataStorageException;

    /**
     * Batch creates given DTOs (DTO identifier must be null).
     *
     * @param dtos DTOs to be created
     * @return created DTOs with set identifier
     */
    List<T> batchCreate(List<T> dtos) throws DataStorageException;

    /**
     * Updates given DTO.
     *
     * @param dto DTO to be updated
     * @return updated DTO, or null if not found
     */
    T update(T dto) throws DataStorageException;

    /**
     * Updates given DTOs.
     *
     * @param dtos DTOs to be updated
     * @return updated DTOs, or null if some not found
     */
    List<T> batchUpdate(List<T> dtos) throws DataStorageException;

    /**
     * Updates given DTO.
     *
     * @param dto          DTO to be updated
     * @param checkVersion true if the version should be checked and matches for update
     * @return updated DTO, or null if not found or if version check fails
     */
    T update(T dto, boolean checkVersion) throws DataStorageException;

    /**
     * Updates given DTOs.
     *
     * @param dtos         DTOs to be updated
     * @param checkVersion true if the version should be checked and matches for update
     * @return updated DTOs, or null if some not found or if version check fails
     */
    List<T> batchUpdate(List<T> dtos, boolean checkVersion) throws DataStorageException;

    /**
     * Updates all models with old foreign ID into new ID.
     *
     * @param oldFkId      old foreign ID
     * @param newFkId      new foreign ID
     * @param foreignClass foreig class
     */
    <F extends Persistable> void updateForeignKey(ID oldFkId, ID newFkId, Class<F> foreignClass) throws DataStorageException;

    /**
     * Deletes DTO with given id, and version check.
     *
     * @param dtoId      DTO identifier
     * @param dtoVersion DTO version
     */
    void delete(ID dtoId, long dtoVersion) throws DataStorageException;

    /**
     * Deletes given DTOs with given ids, and version check.
     *
     * @param dtoIds      DTOs identifiers
     * @param dtoVersions DTOs versions
     */
    void batchDelete(List<ID> dtoIds, List<Long> dtoVersions) throws DataStorageException;

    /**
     * Deletes given DTO, version is checked.
     *
     * @param dto DTO to be deleted
     */
    void delete(T dto) throws DataStorageException;

    /**
     * Deletes given DTOs, version is checked.
     * @param dtos DTOs to be deleted
     */
    void batchDelete(List<T> dtos) throws DataStorageException;

    /**
     * Deletes DTO with given id.
     * @param dtoId DTO identifier
     */
    void delete(ID dtoId) throws DataStorageException;

    /**
     * Deletes given DTOs, version is optionally checked.
     * @param dtos DTOs to be deleted
     * @param checkVersion true if the version should be checked == DTO should be soft deleted, false otherwise
     */
    void batchDelete(List<T> dtos, boolean checkVersion) throws DataStorageException;

    /**
     * Deletes all DTOs of given model based on its foreign identifier.
     * @param foreignId foreign identifier
     * @param foreignClass foreign class
     * @param <F> foreign field
     * @throws BusinessConsoleException in case of bad foreign identifier
     */
    <F extends Persistable> void deleteByForeignKey(ID foreignId, Class<F> foreignClass) throws DataStorageException;

    /**
     * Deletes all related DTOs based on a foreign identifier.
     * @param foreignIds foreign identifiers
     * @param foreignClass foreign class
     * @param <F> foreign field
     * @throws DataStorageException in case of bad foreign identifier
     */
    <F extends Persistable> void batchDeleteByForeignKey(List<ID> foreignIds, Class<F> foreignClass) throws DataStorageException;

    /**
     * Returns persistable class.
     *
     * @return persistable class
     */
    public Class<T> getPersistableClass();
}
