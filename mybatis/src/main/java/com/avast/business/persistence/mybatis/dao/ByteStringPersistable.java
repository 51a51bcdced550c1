/*
 * Holds the ByteString id, version number and valid flag of a persisted entity. It provides the
 * accessors of the Persistable contract and compares objects by value over all three fields.
 */
package com.avast.business.persistence.mybatis.dao;

import com.avast.business.id.IdUtil;
import com.google.common.base.Objects;
import com.google.protobuf.ByteString;

/**
 * Base of entities whose id is a ByteString. A new entity is valid.
 */
public abstract class ByteStringPersistable implements Persistable<ByteString> {

    protected ByteString id;
    protected long version;
    /**
     * Starts as true under the no-argument constructor; the other constructor sets it explicitly.
     */
    protected boolean valid = true;

    protected ByteStringPersistable() {
    }

    protected ByteStringPersistable(ByteString id, long version, boolean valid) {
        this.id = id;
        this.version = version;
        this.valid = valid;
    }

    @Override
    public ByteString getId() {
        return id;
    }

    @Override
    public void setId(ByteString id) {
        this.id = id;
    }

    @Override
    public String getIdAsString() {
        // The text form comes from IdUtil.idAsString, applied to the current id.
        return IdUtil.idAsString(id);
    }

    @Override
    public long getVersion() {
        return version;
    }

    @Override
    public void setVersion(long version) {
        this.version = version;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires an exact class match, so two different entity classes with the same id are
        // never equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ByteStringPersistable that = (ByteStringPersistable) o;
        // Version and valid count as well: the same id at version 1 and at version 2 compares
        // unequal. hashCode uses the same three fields.
        return version == that.version && valid == that.valid && Objects.equal(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id, version, valid);
    }
}
