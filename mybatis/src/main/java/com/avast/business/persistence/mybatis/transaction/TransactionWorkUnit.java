/*
 * Unit of work run inside a transaction; call() declares no checked exceptions.
 */
package com.avast.business.persistence.mybatis.transaction;

public interface TransactionWorkUnit<T> {
    T call();
}
