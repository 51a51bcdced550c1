/*
 * Represents the condition group that the resolver binds to the OR, || and | keys; Jackson reads
 * its children from a "condition" array and hands them to ConditionGroup.
 */
package com.avast.business.persistence.mybatis.dao.query.condition;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

@JsonDeserialize(as = OperatorOr.class)
public class OperatorOr extends ConditionGroup {

    public OperatorOr() {
    }

    @JsonCreator
    public OperatorOr(@JsonProperty("condition") List<Condition> condition) {
        super(condition);
    }

}
