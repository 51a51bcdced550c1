package com.avast.business.persistence.mybatis.dao;

import com.avast.business.persistence.VersionedObject;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * The version inherited from VersionedObject is what the version-checked update and delete
 * operations of CrudDao compare.
 */
public interface Persistable<ID> extends VersionedObject {

    /**
     * @return ID
     */
    ID getId();

    /**
     * Kept out of Jackson output, so JSON gets no extra idAsString property next to the id.
     */
    @JsonIgnore
    String getIdAsString();

    /**
     * @param id ID
     */
    void setId(ID id);

    /**
     * @param version Object version
     */
    void setVersion(long version);

    /**
     * @return true if object is valid, false otherwise
     */
    boolean isValid();

    /**
     * Sets validity.
     *
     * @param valid true if valid, false invalid
     */
    void setValid(boolean valid);

    /**
     * Returns new instance copy.
     *
     * @return new instance copy
     */
    @SuppressWarnings("unchecked")
    Persistable copy();
}
