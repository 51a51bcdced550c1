/*
 * Defines the converter contract: supports says whether the converter can produce the target
 * class, and convert turns the filter string into a value of that class. The constants are shared
 * single instances that ParamValueStringConversion registers, so an implementation must keep no
 * state between calls.
 */
package com.avast.business.persistence.mybatis.dao.query.conversion;

public interface ParamValueStringConverter {
    ParamValueStringConverter LIST = new ListParamValueStringConverter();
    ParamValueStringConverter DATE = new DateParamValueStringConverter();
    ParamValueStringConverter NUMBER = new NumberParamValueStringConverter();
    ParamValueStringConverter BOOL = new BooleanParamValueStringConverter();
    ParamValueStringConverter BYTE_STRING = new ByteStringParamValueStringConverter();
    ParamValueStringConverter SIMPLE_STRING = new SimpleStringParamValueStringConverter();

    Object convert(String value, Class<?> type);

    boolean supports(Class<?> type);
}
