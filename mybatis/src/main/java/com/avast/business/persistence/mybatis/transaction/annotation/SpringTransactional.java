/*
 * Marks beans that TransactionalBeansRegistrar records as transactional; the registrar checks only
 * the class-level annotation and registers nothing when value is false.
 */
package com.avast.business.persistence.mybatis.transaction.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Services marked with this annotation will be transactional.
 */
@Inherited
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SpringTransactional {
    boolean value() default true;
}
