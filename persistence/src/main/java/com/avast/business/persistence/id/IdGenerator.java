package com.avast.business.persistence.id;

/**
 * ID generator interface which can generate an identifier.
 *
 * @param <T> Type of generated ID.
 */
public interface IdGenerator<T> {

    /**
     * Generate an ID.
     *
     * @return Generated identifier of type <T>
     */
    T generate();

}
