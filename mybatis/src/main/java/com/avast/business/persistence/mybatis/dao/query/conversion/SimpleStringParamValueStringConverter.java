/*
 * Returns the filter string unchanged and claims only String targets, though
 * ParamValueStringConversion also uses it as the fallback for any STRING target.
 */
package com.avast.business.persistence.mybatis.dao.query.conversion;

final class SimpleStringParamValueStringConverter implements ParamValueStringConverter {

    @Override
    public Object convert(String value, Class<?> type) {
        return value;
    }

    @Override
    public boolean supports(Class<?> type) {
        return String.class.equals(type);
    }
}
