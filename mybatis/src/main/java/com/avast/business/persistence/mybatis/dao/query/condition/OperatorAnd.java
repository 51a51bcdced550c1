/*
 * Represents the condition group that the resolver binds to the AND, && and & keys; Jackson reads
 * its children from a "condition" array and passes them to ConditionGroup.
 */
package com.avast.business.persistence.mybatis.dao.query.condition;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

@JsonDeserialize(as = OperatorAnd.class)
public class OperatorAnd extends ConditionGroup {

    public OperatorAnd() {
    }

    @JsonCreator
    public OperatorAnd(@JsonProperty("condition") List<Condition> condition) {
        super(condition);
    }

}
