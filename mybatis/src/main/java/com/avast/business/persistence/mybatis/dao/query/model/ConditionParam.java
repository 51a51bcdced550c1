/*
 * Common type for query conditions; each condition reports which kind it is.
 */
package com.avast.business.persistence.mybatis.dao.query.model;

public interface ConditionParam {

    ConditionType getConditionType();

}
