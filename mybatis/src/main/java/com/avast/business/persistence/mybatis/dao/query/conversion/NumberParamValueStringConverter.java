/*
 * Parses NUMERIC values with the English number format, where "." separates decimals and ","
 * groups digits: "1,234.5" gives the Double 1234.5 and "42" gives the Long 42. The parser, not the
 * target type, picks which Number subclass is returned. Parsing reads only a leading number, so
 * "12abc" yields 12, while text with no leading number throws ConstrainedQueryException.
 */
package com.avast.business.persistence.mybatis.dao.query.conversion;

import com.avast.business.persistence.mybatis.dao.query.ConstrainedQueryViolationInfo;
import com.avast.business.persistence.mybatis.dao.query.exception.ConstrainedQueryException;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.Locale;

final class NumberParamValueStringConverter implements ParamValueStringConverter {

    @Override
    public Object convert(String value, Class<?> type) {
        try {
            // A new formatter is created on each call, so no NumberFormat instance is shared
            // between callers.
            NumberFormat numberWithPeriodDelimiter = NumberFormat.getInstance(Locale.ENGLISH);
            return numberWithPeriodDelimiter.parse(value);
        } catch (ParseException e) {
            throw new ConstrainedQueryException(String.format("Parsing of Filter value [%s] to number failed.", value),
                    new ConstrainedQueryViolationInfo(Collections.emptyList(), Collections.singletonList(value)),
                    e);
        }
    }

    @Override
    public boolean supports(Class<?> type) {
        // Primitive int and long are accepted explicitly because isAssignableFrom from Number
        // would reject them.
        if (long.class.equals(type) || int.class.equals(type)) {
            return true;
        }
        return Number.class.isAssignableFrom(type);
    }
}
