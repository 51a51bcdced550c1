/*
 * Holds the MyBatis session of one transaction together with an untyped context object, and
 * reports how long ago it was created using wall-clock time. TransactionClientImpl creates one per
 * outermost transaction and stores the shard context in it.
 */
package com.avast.business.persistence.mybatis.transaction;

import com.google.common.base.MoreObjects;

import org.apache.ibatis.session.SqlSession;

public class Transaction {
    private final SqlSession sqlSession;
    private final Object context;

    private final long creationTimeMillis;

    public Transaction(SqlSession sqlSession, Object context) {
        this.sqlSession = sqlSession;
        this.context = context;
        this.creationTimeMillis = System.currentTimeMillis();
    }

    public Object getContext() {
        return context;
    }

    public SqlSession getSqlSession() {
        return sqlSession;
    }

    /**
     * Uses the wall-clock difference, so the result can be negative or jump if the system clock
     * changes.
     */
    public long getDurationMillis() {
        return System.currentTimeMillis() - creationTimeMillis;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("sqlSession", sqlSession)
                .add("context", context)
                .add("creationTimeMillis", creationTimeMillis)
                .toString();
    }
}
