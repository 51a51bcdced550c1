package com.avast.business.execution.serialize;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention is required because the serializer reads this annotation by reflection when
 * building its type map.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ContextType {

    /**
     * Identifier for serialization. This string is saved as a pair along with json. It helps for scanning for an appropriate type when
     * deserializing.
     */
    String value();
}
