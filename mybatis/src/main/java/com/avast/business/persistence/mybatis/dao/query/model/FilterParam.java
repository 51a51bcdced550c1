/*
 * Binds a Filter to a database column as a FILTER condition. It keeps the filter's type and
 * comparison together with the column's mapped Java type and an already converted target value.
 * Callers read these through getters, and getValue returns the converted target value, not the
 * filter's raw string.
 */
package com.avast.business.persistence.mybatis.dao.query.model;

import com.avast.business.persistence.mybatis.dao.query.filter.Filter;
import com.avast.business.persistence.mybatis.dao.query.filter.FilterComparison;
import com.avast.business.persistence.mybatis.dao.query.filter.FilterType;
import com.google.protobuf.ByteString;

public class FilterParam extends ConditionParamAbstract{

    private static final String LIST_SPLITTING_CHAR = ",";

    private String column;
    private Class<?> mappedType;
    private FilterType type;
    private FilterComparison comparison;
    private final Object targetValue;
    private String value;

    public FilterParam(String column, Class<?> mappedType, Filter filter, Object targetValue) {
        super(ConditionType.FILTER);
        this.column = column;
        this.mappedType = mappedType;
        this.targetValue = targetValue;
        // The filter must be non-null; only its type, comparison and raw value are copied, not its
        // field name.
        setFieldsFromFilter(filter);
    }

    private void setFieldsFromFilter(Filter filter){
        this.type = filter.getType();
        this.comparison = filter.getComparison();
        this.value = filter.getValue();
    }

    public String getColumn() {
        return column;
    }

    public Class<?> getMappedType() {
        return mappedType;
    }

    public FilterType getType() {
        return type;
    }

    public boolean isId(){
        // True when the mapped type is ByteString or a subtype of it; a null mappedType throws
        // NullPointerException here.
        return ByteString.class.isAssignableFrom(mappedType);
    }

    /**
     * Compares only the simple class name, so "Long" matches java.lang.Long and any other class
     * named Long.
     */
    public boolean isType(String name){
        return mappedType.getSimpleName().equals(name);
    }

    public FilterComparison getComparison() {
        return comparison;
    }

    public Object getValue() {
        return targetValue;
    }

}
