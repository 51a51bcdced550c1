/*
 * Enumerates the filter operators, each with its text prefix and flags saying whether it applies
 * to numeric/date fields and to string fields, plus a lookup from prefix to operator.
 */
package com.avast.business.persistence.filtering;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public enum FilterOperator {
    /**
     * These four apply to both kinds of field, and they are exactly what getUniversal returns, in
     * this order.
     */
    EQUAL("eq:", true, true),
    IN("in:", true, true),
    NOT_IN("nin:", true, true),
    NOT_EQUAL("neq:", true, true),

    /**
     * Range comparisons apply only to numeric/date fields.
     */
    GREATER_THAN("gt:", true, false),
    GREATER_OR_EQUAL("gte:", true, false),
    LOWER_THAN("lt:", true, false),
    LOWER_OR_EQUAL("lte:", true, false),

    /**
     * Pattern matches apply only to string fields.
     */
    LIKE("lk:", false, true),
    LIKE_START("sl:", false, true),
    LIKE_END("el:", false, true);

    private final String value;
    private final boolean supportingNumericAndDate;
    private final boolean supportingString;

    private final static Map<String, FilterOperator> mapping;

    static {
        mapping = new HashMap<>();
        for (FilterOperator filterComparison : values()) {
            mapping.put(filterComparison.getValue(), filterComparison);
        }
    }

    FilterOperator(String value, boolean supportingNumericAndDate, boolean supportingString) {
        this.value = value;
        this.supportingNumericAndDate = supportingNumericAndDate;
        this.supportingString = supportingString;
    }

    public static FilterOperator[] getSupportingNumericAndDate() {
        return Arrays.stream(values()).filter(FilterOperator::isSupportingNumericAndDate).toArray(FilterOperator[]::new);
    }

    public static FilterOperator[] getSupportingString() {
        return Arrays.stream(values()).filter(FilterOperator::isSupportingString).toArray(FilterOperator[]::new);
    }

    public static FilterOperator[] getUniversal() {
        return Arrays.stream(values()).filter(FilterOperator::isSupportingString).filter(FilterOperator::isSupportingNumericAndDate).toArray(FilterOperator[]::new);
    }

    /**
     * The argument must include the colon: "gt:" gives GREATER_THAN, while "gt" or any unknown
     * text gives null.
     */
    public static FilterOperator getByValue(String value) {
        return mapping.get(value);
    }

    public String getValue() {
        return value;
    }

    public boolean isSupportingNumericAndDate() {
        return supportingNumericAndDate;
    }

    public boolean isSupportingString() {
        return supportingString;
    }
}
