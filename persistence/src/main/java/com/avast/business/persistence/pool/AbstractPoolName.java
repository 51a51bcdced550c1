/*
 * Base for pool names that rejects a null or empty name when constructed and returns it unchanged
 * from name().
 */
package com.avast.business.persistence.pool;

import com.avast.business.assertion.ArgumentAssertion;

public abstract class AbstractPoolName implements PoolName {

    private final String poolName;

    protected AbstractPoolName(String poolName) {
        ArgumentAssertion.mustNotBeNullOrEmpty(poolName, "PoolName");

        this.poolName = poolName;
    }

    @Override
    public String name() {
        return this.poolName;
    }
}
