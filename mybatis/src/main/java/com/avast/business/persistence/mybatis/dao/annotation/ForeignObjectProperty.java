package com.avast.business.persistence.mybatis.dao.annotation;

import com.avast.business.persistence.mybatis.dao.Persistable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Configuration of a DTO property that represents an associated foreign object. By default it specifies also a foreign key in a tuple for storing it in DB.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ForeignObjectProperty {

    /**
     * DEFAULT.class is a marker meaning no class was given. ForeignObjectPropertyUtil then falls
     * back to foreignClassName.
     */
    Class<? extends Persistable> foreignClass() default DEFAULT.class;

    String foreignClassName() default "";

    boolean foreignKey() default true;

    boolean inlineClass() default false;

    String customForeignName() default "";

    String realColumnName() default "";


    /**
     * This is only a marker type. Being abstract, it is never instantiated and is only compared by
     * type.
     */
    static abstract class DEFAULT implements Persistable {
    }

}
