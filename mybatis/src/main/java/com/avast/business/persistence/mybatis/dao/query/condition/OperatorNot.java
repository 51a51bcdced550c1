/*
 * A condition that wraps a single child condition. Jackson builds it from its condition property,
 * and it is compared by that child only.
 */
package com.avast.business.persistence.mybatis.dao.query.condition;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

/**
 * Negates one condition. The ids NOT and ! select this class.
 */
@JsonDeserialize(as = OperatorNot.class)
public class OperatorNot extends Condition {

    /**
     * Stays null when the no-argument constructor is used; toString then prints OperatorNot[null].
     */
    private Condition condition;

    public OperatorNot() {
    }

    @JsonCreator
    public OperatorNot(@JsonProperty("condition") Condition condition) {
        this.condition = condition;
    }

    public Condition getCondition() {
        return condition;
    }

    @Override
    public boolean equals(Object o) {
        // Uses instanceof rather than an exact class check. Equal children also give equal hash
        // codes.
        return o instanceof OperatorNot && Objects.equal(condition, ((OperatorNot) o).condition);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(condition);
    }

    @Override
    public String toString() {
        return "OperatorNot[" + condition + "]";
    }
}
