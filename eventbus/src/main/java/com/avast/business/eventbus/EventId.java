/*
 * Runtime-visible type annotation that attaches one required string value to a class.
 */
package com.avast.business.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EventId {
    String value();
}
