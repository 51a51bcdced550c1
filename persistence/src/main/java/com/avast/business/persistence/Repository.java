package com.avast.business.persistence;

import java.util.List;
import java.util.Optional;

/**
 * Generic data-access contract for entities of type T whose identifier has type ID.
 */
public interface Repository<T, ID> {

  /**
   * Returns every stored entity, with no paging or filtering parameters.
   */
  List<T> findAll();

  /**
   * @param id must not be null
   * @return true if entity with specified id exists
   */
  boolean existsById(ID id);

  /**
   * @param entity the entity to save. Must not be null.
   * @return the saved entity; will never be null
   */
  <S extends T> S save(S entity);

  /**
   * @param id must not be null
   * @return {@link Optional#empty()} for no matching record, otherwise matching entity wrapped with {@link Optional}.
   */
  Optional<T> findById(ID id);

  /**
   * @param entity entity to delete
   */
  void delete(T entity);

  /**
   * Deletes the entity with the given id.
   */
  void deleteById(ID id);

  /**
   * Flushes all pending changes to the database.
   */
  void flush();


}
