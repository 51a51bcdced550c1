/*
 * Base for conditions that hold a list of child conditions. Groups are compared and printed by
 * their concrete class together with their children.
 */
package com.avast.business.persistence.mybatis.dao.query.condition;

import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.List;

/**
 * A condition made of child conditions, joined by the operator of the subclass.
 */
public abstract class ConditionGroup extends Condition {

    private List<Condition> condition = new ArrayList<>();

    protected ConditionGroup() {
    }

    protected ConditionGroup(List<Condition> condition) {
        // A null list becomes an empty one. A list that is passed in is kept as it is, so
        // getCondition returns that same list and any change to it shows in the group.
        this.condition = condition == null ? new ArrayList<>() : condition;
    }

    public List<Condition> getCondition() {
        return condition;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && getClass() == o.getClass() && Objects.equal(condition, ((ConditionGroup) o).condition);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getClass(), condition);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + condition;
    }
}
