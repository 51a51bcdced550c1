/*
 * Converts a filter value string to Boolean for boolean and Boolean parameter types, and throws
 * ConstrainedQueryException for any other value.
 */
package com.avast.business.persistence.mybatis.dao.query.conversion;

import com.avast.business.persistence.mybatis.dao.query.ConstrainedQueryViolationInfo;
import com.avast.business.persistence.mybatis.dao.query.exception.ConstrainedQueryException;

import java.util.Collections;

/**
 * Accepts only "true" and "false", in any case.
 */
final class BooleanParamValueStringConverter implements ParamValueStringConverter {

    @Override
    public Object convert(String value, Class<?> type) {
        // Case is ignored, so TRUE and False pass. Values such as yes or 1, and a null value, fall
        // through to the exception.
        if ("true".equalsIgnoreCase(value)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(value)) {
            return Boolean.FALSE;
        }
        // The rejected value goes into the second list of the violation info, and the first list
        // is left empty.
        throw new ConstrainedQueryException(String.format("Parsing of Filter value [%s] to boolean failed.", value),
                new ConstrainedQueryViolationInfo(Collections.emptyList(), Collections.singletonList(value)));
    }

    @Override
    public boolean supports(Class<?> type) {
        return boolean.class.equals(type) || Boolean.class.equals(type);
    }
}
