/*
 * Holds one client-supplied filter condition: a field name, a value type, the raw string value and
 * an optional comparison. It can be filled through constructors, setters or the fluent Builder.
 * Its getters carry Bean Validation annotations, so a validator can reject a missing field, type
 * or value. Equality and hashing cover all four properties.
 */
package com.avast.business.persistence.mybatis.dao.query.filter;

import com.google.common.base.Objects;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;

public class Filter {

    private String field;
    private FilterType type;
    private String value;
    /**
     * May stay null, because the default and three-argument constructors leave it unset; unlike
     * the other getters, its getter has no validation annotation.
     */
    private FilterComparison comparison;

    public Filter() {
    }

    public Filter(String field, FilterType type, String value) {
        this.field = field;
        this.type = type;
        this.value = value;
    }

    public Filter(String field, FilterType type, String value, FilterComparison comparison) {
        this.field = field;
        this.type = type;
        this.value = value;
        this.comparison = comparison;
    }

    private Filter(Builder builder) {
        this.field = builder.field;
        this.type = builder.type;
        this.value = builder.value;
        this.comparison = builder.comparison;
    }

    @NotEmpty
    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    @NotNull
    public FilterType getType() {
        return type;
    }

    public void setType(FilterType type) {
        this.type = type;
    }

    @NotNull
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public FilterComparison getComparison() {
        return comparison;
    }

    public void setComparison(FilterComparison comparison) {
        this.comparison = comparison;
    }

    @Override
    public String toString() {
        return "Filter{" +
                "field='" + field + '\'' +
                ", type=" + type +
                ", value='" + value + '\'' +
                ", comparison=" + comparison +
                '}';
    }

    @Override
    public int hashCode() {
        // Hashes the same four properties that equals compares, so equal filters always produce
        // equal hash codes.
        return Objects.hashCode(field, type, value, comparison);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain Filter.
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        final Filter other = (Filter) obj;
        return Objects.equal(this.field, other.field) && Objects.equal(this.type, other.type) && Objects.equal(this.value, other.value) && Objects.equal(this.comparison, other.comparison);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Mutable builder: build copies its current fields into a new Filter, so the builder can be
     * reused and later with calls do not change filters already built.
     */
    public static class Builder {

        private String field;
        private FilterType type;
        private String value;
        private FilterComparison comparison;

        public Builder withField(String field) {
            this.field = field;
            return this;
        }

        public Builder withType(FilterType type) {
            this.type = type;
            return this;
        }

        public Builder withValue(String value) {
            this.value = value;
            return this;
        }

        public Builder withComparison(FilterComparison comparison) {
            this.comparison = comparison;
            return this;
        }

        public Filter build() {
            return new Filter(this);
        }
    }
}
