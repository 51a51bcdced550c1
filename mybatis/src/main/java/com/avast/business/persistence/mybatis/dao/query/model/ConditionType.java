/*
 * Kinds of condition a ConditionParam can report; FilterParam always reports FILTER.
 */
package com.avast.business.persistence.mybatis.dao.query.model;

public enum ConditionType {

    FILTER,
    AND,
    OR,
    NOT,
    SCOPE_A,
    SCOPE_B

}
