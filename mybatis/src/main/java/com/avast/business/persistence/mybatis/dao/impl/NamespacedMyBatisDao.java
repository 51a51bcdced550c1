/*
 * Runs MyBatis statements under one namespace: each call prefixes the statement id, fetches the
 * SqlSession of the transaction that TransactionClient reports as current, and delegates to it. No
 * session is held between calls, so each call uses whatever transaction is current at that moment.
 * A transaction must be started first, or the call fails with DataStorageException before any SQL
 * runs.
 */
package com.avast.business.persistence.mybatis.dao.impl;

import com.avast.business.persistence.mybatis.dao.exception.DataStorageException;
import com.avast.business.persistence.mybatis.transaction.Transaction;
import com.avast.business.persistence.mybatis.transaction.TransactionClient;
import com.avast.business.persistence.sharding.impl.BusinessConsoleInfrastructureErrorCode;

import java.util.List;

import org.apache.ibatis.session.SqlSession;

/**
 * DAO that prefixes statement ids with a namespace and runs them in the current transaction's session.
 */
public class NamespacedMyBatisDao implements MyBatisDao
{
    private final String namespace;
    private final TransactionClient transactionClient;

    public NamespacedMyBatisDao(String namespace, TransactionClient transactionClient)
    {
        this.namespace = namespace;
        this.transactionClient = transactionClient;
    }

	@Override
	public String buildNamespacedId(String queryId)
	{
		// For namespace "UserMapper" and id "findById" this gives "UserMapper.findById"; an id
		// that already carries the prefix gets it again.
		return namespace + '.' + queryId;
	}

    @Override
    public <T> T selectOne(String statement, Object parameter)
    {
        // MyBatis returns null when no row matches and throws if more than one does.
        return getCurrentSqlSession().selectOne(buildNamespacedId(statement), parameter);
    }

	@Override
	public <T> T selectOne(String statement)
	{
		return getCurrentSqlSession().selectOne(buildNamespacedId(statement));
	}

	@Override
    public <E> List<E> selectList(String statement, Object parameter)
    {
        return getCurrentSqlSession().selectList(buildNamespacedId(statement), parameter);
    }

    @Override
    public <E> List<E> selectList(String statement)
    {
        return getCurrentSqlSession().selectList(buildNamespacedId(statement));
    }

    @Override
    public int insert(String statement, Object parameter)
    {
        return getCurrentSqlSession().insert(buildNamespacedId(statement), parameter);
    }

    @Override
    public int update(String statement, Object parameter)
    {
        // Returns the row count MyBatis reports, so zero means no row was affected.
        return getCurrentSqlSession().update(buildNamespacedId(statement), parameter);
    }

	@Override
	public int delete(String statement, Object parameter)
	{
		return getCurrentSqlSession().delete(buildNamespacedId(statement), parameter);
	}

	private SqlSession getCurrentSqlSession()
	{
		// Looked up on every call, so statements issued within one transaction share its session
		// and see its uncommitted changes.
		Transaction currentTransaction = transactionClient.getCurrentTransaction();
		if (currentTransaction == null)
        {
            throw new DataStorageException(
                    "Transaction is not started.",
                    BusinessConsoleInfrastructureErrorCode.TRANSACTION_NOT_STARTED
            );
        }

		return currentTransaction.getSqlSession();
	}
}
