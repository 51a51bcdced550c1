/*
 * Pool name that can only be built through the static newInstance factory, which still applies the
 * base class's non-empty check.
 */
package com.avast.business.persistence.pool;

public class SimplePoolName extends AbstractPoolName {

    private SimplePoolName(String poolName) {
        super(poolName);
    }

    public static PoolName newInstance(final String poolName) {
        return new SimplePoolName(poolName);
    }
}
