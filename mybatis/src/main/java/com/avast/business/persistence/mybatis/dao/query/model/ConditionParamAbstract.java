/*
 * Base for concrete condition parameters; it stores the condition kind that the subclass
 * constructor passes in.
 */
package com.avast.business.persistence.mybatis.dao.query.model;

public class ConditionParamAbstract implements ConditionParam {

    /**
     * Stays null when the no-argument constructor is used.
     */
    private ConditionType conditionType = null;

    @Override
    public ConditionType getConditionType() {
        return conditionType;
    }

    public ConditionParamAbstract() {
    }
    public ConditionParamAbstract(ConditionType conditionType) {
        this.conditionType = conditionType;
    }
}
