/*
 * Reads a DATE filter value as a whole number and returns it as a boxed Long; for example, "1500"
 * gives 1500L. Text such as "15.0" throws ConstrainedQueryException, which names the value as
 * incorrect-format and keeps the NumberFormatException as its cause.
 */
package com.avast.business.persistence.mybatis.dao.query.conversion;

import com.avast.business.persistence.mybatis.dao.query.ConstrainedQueryViolationInfo;
import com.avast.business.persistence.mybatis.dao.query.exception.ConstrainedQueryException;

import java.util.Collections;

final class DateParamValueStringConverter implements ParamValueStringConverter {

    @Override
    public Object convert(String value, Class<?> type) {
        long timestamp;
        try {
            timestamp = Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new ConstrainedQueryException(String.format("Parsing of Filter value [%s] to timestamp failed.", value),
                    new ConstrainedQueryViolationInfo(Collections.emptyList(), Collections.singletonList(value)),
                    e);
        }
        return timestamp;
    }

    @Override
    public boolean supports(Class<?> type) {
        // Only the boxed Long class matches, so a primitive long target finds no DATE converter.
        return Long.class.equals(type);
    }
}
