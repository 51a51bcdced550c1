/*
 * Data access contract over MyBatis statements, where each query and write call takes a statement
 * id and an optional parameter object.
 */
package com.avast.business.persistence.mybatis.dao.impl;

import java.util.List;

public interface MyBatisDao
{
	String buildNamespacedId(String queryId);

	<T> T selectOne(String statement, Object parameter);

	<T> T selectOne(String statement);

    <E> List<E> selectList(String statement, Object parameter);

    <E> List<E> selectList(String statement);

    int insert(String statement, Object parameter);

    int update(String statement, Object parameter);

	int delete(String statement, Object parameter);
}
