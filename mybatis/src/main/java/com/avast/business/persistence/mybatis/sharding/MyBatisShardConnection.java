/*
 * Wraps a MyBatis SqlSessionFactory as a shard connection. runSqlUpdate opens a fresh
 * autocommitting session per call, runs one mapped update and returns its affected-row count,
 * while the factory stays exposed for other session use.
 */
package com.avast.business.persistence.mybatis.sharding;

import com.avast.business.persistence.sharding.ShardConnection;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyBatisShardConnection implements ShardConnection<MyBatisShardConnection> {

    private final static Logger LOGGER = LoggerFactory.getLogger(MyBatisShardConnection.class);

    private final SqlSessionFactory sqlSessionFactory;

    public MyBatisShardConnection(final SqlSessionFactory sqlSessionFactory) {
        this.sqlSessionFactory = sqlSessionFactory;
    }

    public int runSqlUpdate(final String sqlUpdate, final Object param){
        // openSession(true) autocommits, so the update needs no explicit commit.
        // Try-with-resources closes the session.
        try (SqlSession sqlSession = sqlSessionFactory.openSession(true)) {
            // The string is a mapped statement id, not raw SQL.
            return sqlSession.update(sqlUpdate,param);
        } catch (Exception e) {
            LOGGER.error("An error has occurred while executing query [{}].",sqlUpdate,e);
            // Only unchecked exceptions can reach this rethrow, so the method needs no throws
            // clause.
            throw e;
        }
    }

    public SqlSessionFactory getSqlSessionFactory() {
        return sqlSessionFactory;
    }
}
