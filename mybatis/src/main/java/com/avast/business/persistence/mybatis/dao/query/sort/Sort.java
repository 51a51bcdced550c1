/*
 * Describes sorting by one property in one direction. It is built from JSON through the Jackson
 * creators and compared by property and direction.
 */
package com.avast.business.persistence.mybatis.dao.query.sort;

import com.avast.business.persistence.mybatis.dao.query.ConstrainedQueryViolationInfo;
import com.avast.business.persistence.mybatis.dao.query.exception.ConstrainedQueryException;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

/**
 * Sorting by one property. The direction's name goes into the SQL as it is.
 */
public class Sort {

    public enum Direction {
        ASC,
        DESC;

        /**
         * Case-insensitive; anything else is a {@link ConstrainedQueryException}.
         */
        @JsonCreator
        public static Direction fromValue(String value) {
            // Matches the text against the constant names, ignoring case: desc gives DESC, while
            // down or null leads to the exception.
            for (Direction direction : values()) {
                if (direction.name().equalsIgnoreCase(value)) {
                    return direction;
                }
            }
            // The error carries the rejected value, tagged as the SORT_DIRECTION part of the
            // query.
            throw new ConstrainedQueryException(String.format("Invalid Sort direction value: [%s].", value),
                    new ConstrainedQueryViolationInfo(new ConstrainedQueryViolationInfo.UnsupportedConstrainedQueryPart(
                            ConstrainedQueryViolationInfo.ConstrainedQueryPart.SORT_DIRECTION, value)));
        }
    }

    private final String property;
    private final Direction direction;

    @JsonCreator
    public Sort(@JsonProperty("property") String property, @JsonProperty("direction") Direction direction) {
        this.property = property;
        // A missing direction defaults to ASC, so the getter never returns null and toString
        // prints, for example, name ASC.
        this.direction = direction == null ? Direction.ASC : direction;
    }

    public String getProperty() {
        return property;
    }

    public Direction getDirection() {
        return direction;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Sort)) {
            return false;
        }
        Sort that = (Sort) o;
        // Direction is an enum, so comparing by identity is enough. Property is compared
        // null-safely, so two sorts with a null property are equal.
        return Objects.equal(property, that.property) && direction == that.direction;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(property, direction);
    }

    @Override
    public String toString() {
        return property + " " + direction;
    }
}
