package com.avast.business.persistence.pool;

/**
 * Common name type for creating the identifier of connection pool.
 */
public interface PoolName {

    /**
     * Get the name of this pool. The name is unique for the application.
     *
     * @return Returns the name of pool in a string format.
     */
    String name();
}
