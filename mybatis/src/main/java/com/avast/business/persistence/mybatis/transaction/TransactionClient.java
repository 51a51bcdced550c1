package com.avast.business.persistence.mybatis.transaction;

import com.avast.business.execution.ShardExecutionContext;

/**
 * In TransactionClientImpl, nested inTransaction calls on one thread join the outer transaction.
 */
public interface TransactionClient {

    /**
     * Wraps work unit in transaction.
     */
    <T> T inTransaction(TransactionWorkUnit<T> transactionalWorkUnit, ShardExecutionContext executionContext);

    /**
     * @return current transaction only if it is called inside transactional call
     */
    Transaction getCurrentTransaction();
}
