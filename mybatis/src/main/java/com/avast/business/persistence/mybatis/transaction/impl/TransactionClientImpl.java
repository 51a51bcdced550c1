/*
 * Runs work units in MyBatis transactions on the shard chosen from the execution context, with at
 * most one session per thread. The outermost inTransaction call opens a session on the shard's
 * SqlSessionFactory and publishes it through a thread-local, so nested calls and
 * getCurrentTransaction see it. It commits after the work succeeds and then notifies the injected
 * listeners; on failure, listeners get onError and the exception propagates.
 */
package com.avast.business.persistence.mybatis.transaction.impl;

import com.avast.business.assertion.ArgumentAssertion;
import com.avast.business.execution.ShardExecutionContext;
import com.avast.business.persistence.mybatis.sharding.MyBatisShardConnection;
import com.avast.business.persistence.mybatis.transaction.Transaction;
import com.avast.business.persistence.mybatis.transaction.TransactionClient;
import com.avast.business.persistence.mybatis.transaction.TransactionListener;
import com.avast.business.persistence.mybatis.transaction.TransactionWorkUnit;
import com.avast.business.persistence.sharding.ShardManager;

import io.micrometer.core.annotation.Timed;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.TransactionIsolationLevel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class TransactionClientImpl implements TransactionClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(TransactionClientImpl.class);

    private ShardManager<MyBatisShardConnection> shardManager;

    /**
     * Static, so the current transaction is shared per thread across all instances of this class;
     * it is cleared in the finally block of the outermost call.
     */
    private static final ThreadLocal<Transaction> currentSqlSession = new ThreadLocal<>();

    private final List<TransactionListener> listeners;

    /**
     * Listeners implementing {@link TransactionListener} interface.
     *
     * @param listeners All listeners implementing {@link TransactionListener}.
     */
    @Inject
    public TransactionClientImpl(ShardManager<MyBatisShardConnection> shardManager, List<TransactionListener> listeners) {
        this.shardManager = shardManager;
        this.listeners = listeners;
    }

    @Timed
    @Override
    public <T> T inTransaction(TransactionWorkUnit<T> transactionalWorkUnit, ShardExecutionContext executionContext) {
        ArgumentAssertion.mustNotBeNull(executionContext, "executionContext");
        // if a transaction is already initiated, reuse current session
        if (currentSqlSession.get() != null) {
            return transactionalWorkUnit.call();
        }
        final MyBatisShardConnection shardConnection = shardManager.shardLookup(executionContext.getShardContext());

        final SqlSessionFactory sqlSessionFactory = shardConnection.getSqlSessionFactory();
        try (SqlSession sqlSession = sqlSessionFactory.openSession(ExecutorType.SIMPLE, TransactionIsolationLevel.READ_COMMITTED)) {
            Transaction transaction = new Transaction(sqlSession, executionContext.getShardContext());
            LOGGER.debug("Started new SqlSession [{}].", sqlSession);
            currentSqlSession.set(transaction);
            T result = transactionalWorkUnit.call();
            sqlSession.commit();
            // The thread-local is still set while listeners run, so an inTransaction call made
            // from afterCommit joins the already committed session instead of opening a new one.
            notifyAfterCommit();
            return result;
        } catch (Exception e) {
            notifyOnError(e);
            throw e;
        } finally {
            currentSqlSession.remove();
        }
    }

    private void notifyAfterCommit() {
        // Each listener failure is logged and swallowed, so one failing listener neither stops the
        // rest nor changes the result.
        for (TransactionListener transactionListener : listeners) {
            try {
                transactionListener.afterCommit();
            } catch (Exception e) {
                LOGGER.error(transactionListener.getClass().getSimpleName() + ".afterCommit() has failed.", e);
            }
        }
    }

    private void notifyOnError(Exception e) {
        for (TransactionListener transactionListener : listeners) {
            try {
                transactionListener.onError(e);
            } catch (Exception e1) {
                LOGGER.error(transactionListener.getClass().getSimpleName() + ".onError() has failed.", e1);
            }
        }
    }

    @Override
    public Transaction getCurrentTransaction() {
        return currentSqlSession.get();
    }
}
