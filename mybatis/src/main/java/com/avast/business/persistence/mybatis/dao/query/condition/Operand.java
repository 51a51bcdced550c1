/*
 * Represents the leaf of a condition tree: a single comparison of a named field against a value
 * held as a string. Jackson builds it through the four-string creator, which converts the type and
 * comparison text to enums with fromValue. Code builds it through the typed constructors or
 * through Builder, and toFilter passes it on as a Filter. Bean Validation constraints sit on the
 * getters: field must be non-empty, type and value must be non-null, and comparison has no
 * constraint. equals and hashCode both use all four properties, so two operands that are equal
 * always have the same hash.
 */
package com.avast.business.persistence.mybatis.dao.query.condition;

import com.avast.business.persistence.mybatis.dao.query.filter.Filter;
import com.avast.business.persistence.mybatis.dao.query.filter.FilterComparison;
import com.avast.business.persistence.mybatis.dao.query.filter.FilterType;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;

@JsonDeserialize(as = Operand.class)
public class Operand extends Condition {
    private String field;
    private FilterType type;
    private String value;
    private FilterComparison comparison;

    /**
     * Leaves every field null so that the setters can fill them in.
     */
    public Operand() {
    }

    @JsonCreator
    public Operand(@JsonProperty("field") String field, @JsonProperty("type") String type, @JsonProperty("value") String value, @JsonProperty("comparison") String comparison) {
        this.field = field;
        // Type and comparison arrive as text and are mapped to enums here; the behaviour of
        // fromValue on null or unknown text decides whether an absent "comparison" key is
        // accepted.
        this.type = FilterType.fromValue(type);
        this.value = value;
        this.comparison = FilterComparison.fromValue(comparison);
    }

    /**
     * Comparison stays null with this constructor.
     */
    public Operand(String field, FilterType type, String value) {
        this.field = field;
        this.type = type;
        this.value = value;
    }

    public Operand(String field, FilterType type, String value, FilterComparison comparison) {
        this.field = field;
        this.type = type;
        this.value = value;
        this.comparison = comparison;
    }

    /**
     * The builder performs no checks, so missing values reach the operand as nulls and are caught
     * only if the object is validated against the getter constraints.
     */
    private Operand(Builder builder) {
        field = builder.field;
        type = builder.type;
        value = builder.value;
        comparison = builder.comparison;
    }

    /**
     * Field name that filter value builds on.
     *
     * @return field
     */
    @NotEmpty
    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    /**
     * Filter's type.
     *
     * @return type
     */
    @NotNull
    public FilterType getType() {
        return type;
    }

    public void setType(FilterType type) {
        this.type = type;
    }

    /**
     * Filter value in <code>String</code> representation. This is then specified to an actual type based on {@link FilterType}.
     *
     * @return value
     */
    @NotNull
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Comparison type. Specifies how we should compare the DB field with the filter value.
     *
     * @return comparison
     */
    public FilterComparison getComparison() {
        return comparison;
    }

    public void setComparison(FilterComparison comparison) {
        this.comparison = comparison;
    }

    @Override
    public String toString() {
        return "Operand{" +
                "field='" + field + '\'' +
                ", type=" + type +
                ", value='" + value + '\'' +
                ", comparison=" + comparison +
                '}';
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(field, type, value, comparison);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares classes exactly rather than using instanceof, so an instance of a subclass is
        // never equal to a plain Operand.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final Operand other = (Operand) obj;
        // Guava Objects.equal treats two nulls as equal, so operands that both lack a comparison
        // can still be equal.
        return Objects.equal(this.field, other.field)
                && Objects.equal(this.type, other.type)
                && Objects.equal(this.value, other.value)
                && Objects.equal(this.comparison, other.comparison);
    }

    public Filter toFilter() {
        // Passes the comparison on even when it is null, for example after the three-argument
        // constructor.
        return new Filter(getField(), getType(), getValue(), getComparison());
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * A mutable builder: each build() copies the values currently set into a new Operand, so one
     * builder can produce several operands that differ in a single field.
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

        public Operand build() {
            return new Operand(this);
        }
    }
}
