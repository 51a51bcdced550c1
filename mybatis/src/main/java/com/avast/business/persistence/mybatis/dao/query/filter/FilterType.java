/*
 * Closed set of value types a filter may declare, serialised by Jackson as lowercase codes such as
 * "numeric". The static lookup map and fromValue work as in FilterComparison. An unknown or null
 * code throws a ConstrainedQueryException whose violation info names the FILTER_TYPE part and the
 * rejected text.
 */
package com.avast.business.persistence.mybatis.dao.query.filter;

import com.avast.business.persistence.mybatis.dao.query.ConstrainedQueryViolationInfo;
import com.avast.business.persistence.mybatis.dao.query.exception.ConstrainedQueryException;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

public enum FilterType {

    STRING("string"),
    NUMERIC("numeric"),
    BOOLEAN("boolean"),
    DATE("date"),
    LIST("list");

    private static final Map<String, FilterType> mapping = new HashMap<>();

    static {
        // Runs once at class initialisation and keys each constant by its code, so lookups are
        // case-sensitive: "String" does not match "string".
        for (FilterType filterType : FilterType.values()) {
            mapping.put(filterType.getValue(), filterType);
        }
    }

    private String value;

    FilterType(String value) {
        this.value = value;
    }

    @JsonValue
    public String getValue() {
        return value;
    }

    @JsonCreator
    public static FilterType fromValue(String value) {
        FilterType filterType = mapping.get(value);
        // Reached for any text outside the five codes, including null and the empty string.
        if (filterType == null){
            ConstrainedQueryViolationInfo.UnsupportedConstrainedQueryPart unsupportedConstrainedQueryPart = new ConstrainedQueryViolationInfo.UnsupportedConstrainedQueryPart(ConstrainedQueryViolationInfo.ConstrainedQueryPart.FILTER_TYPE, value);
            throw new ConstrainedQueryException(String.format("Invalid FilterType value: [%s].", value), new ConstrainedQueryViolationInfo(unsupportedConstrainedQueryPart));
        }
        return filterType;
    }

    @Override
    public String toString() {
        return "FilterType{" +
                "value='" + value + '\'' +
                '}';
    }

}
