package com.avast.business.persistence.mybatis.transaction;

/**
 * Exceptions thrown by listeners are logged and swallowed, never rethrown.
 */
public interface TransactionListener {
    /**
     * Is called after the transaction is committed.
     */
    void afterCommit();

    /**
     * To be called when 'inTransaction' method throws an exception.
     */
    void onError(Exception e);
}
