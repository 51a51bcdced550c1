/*
 * Declares a runtime-retained field annotation that carries a required value type, plus an
 * optional description and example that default to empty strings.
 */
package com.avast.business.persistence.filtering;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Filtering {

    String description() default "";

    String example() default "";

    /**
     * Has no default, so every use must name a type.
     */
    Type type();

    enum Type {
        STRING,
        NUMERIC_OR_DATE,
        OTHER
    }
}
