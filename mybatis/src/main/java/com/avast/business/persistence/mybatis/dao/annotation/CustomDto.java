/*
 * Runtime-retained type annotation that names a primary object class and, optionally, a custom
 * alias.
 */
package com.avast.business.persistence.mybatis.dao.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CustomDto {

    Class primaryObject();

    String customAlias() default "";

}
