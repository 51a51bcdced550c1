/*
 * Closed set of comparison operators a filter may use, each with a short code that Jackson writes
 * and reads in place of the constant name. A static map, built once from all constants, turns a
 * code back into its constant. An unknown code becomes a ConstrainedQueryException rather than a
 * null.
 */
package com.avast.business.persistence.mybatis.dao.query.filter;

import com.avast.business.persistence.mybatis.dao.query.ConstrainedQueryViolationInfo;
import com.avast.business.persistence.mybatis.dao.query.exception.ConstrainedQueryException;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

public enum FilterComparison {

    EQUAL("eq"),
    NOT_EQUAL("ne"),
    GREATER_THAN("gt"),
    GREATER_OR_EQUAL("ge"),
    LOWER_THAN("lt"),
    LOWER_OR_EQUAL("le"),
    LIKE("lk"),
    ILIKE("ilk"),
    LIKE_START("sl"),
    LIKE_END("el");

    /**
     * Filled by the static block once all constants exist; the codes are distinct, so no entry
     * overwrites another.
     */
    private static final Map<String, FilterComparison> mapping = new HashMap<>();

    static {
        for (FilterComparison filterComparison : FilterComparison.values()) {
            mapping.put(filterComparison.getValue(), filterComparison);
        }
    }

    private String value;

    FilterComparison(String value) {
        this.value = value;
    }

    @JsonValue
    public String getValue() {
        return value;
    }

    @JsonCreator
    public static FilterComparison fromValue(String value) {
        FilterComparison filterComparison = mapping.get(value);
        // Also covers null, since the map has no null key and get returns null. Example: "xx" is
        // reported as an unsupported FILTER_COMPARISON part with the message Invalid
        // FilterComparison value: [xx].
        if (filterComparison == null){
            ConstrainedQueryViolationInfo.UnsupportedConstrainedQueryPart unsupportedConstrainedQueryPart = new ConstrainedQueryViolationInfo.UnsupportedConstrainedQueryPart(ConstrainedQueryViolationInfo.ConstrainedQueryPart.FILTER_COMPARISON, value);
            throw new ConstrainedQueryException(String.format("Invalid FilterComparison value: [%s].", value), new ConstrainedQueryViolationInfo(unsupportedConstrainedQueryPart));
        }
        return filterComparison;
    }

    @Override
    public String toString() {
        return "FilterComparison{" +
                "value='" + value + '\'' +
                '}';
    }
}
