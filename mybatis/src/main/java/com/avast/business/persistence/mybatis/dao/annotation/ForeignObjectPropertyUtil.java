/*
 * Resolves the foreign Persistable class named by a ForeignObjectProperty annotation. An explicit
 * foreignClass is used unless it is the DEFAULT placeholder; otherwise the class is loaded by
 * foreignClassName. A missing annotation is rejected by the argument check, and an empty name or a
 * class not on the classpath ends in BusinessConsoleException.
 */
package com.avast.business.persistence.mybatis.dao.annotation;

import com.avast.business.assertion.ArgumentAssertion;
import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.persistence.mybatis.dao.Persistable;

public final class ForeignObjectPropertyUtil {

    public static Class<? extends Persistable> loadForeignClass(ForeignObjectProperty annotation) {
        ArgumentAssertion.mustNotBeNull(annotation, "ForeignObjectProperty annotation.");

        Class<? extends Persistable> foreignClass = annotation.foreignClass();
        // isAssignableFrom treats DEFAULT and any subclass of it as unset, so an annotation that
        // leaves foreignClass at its default falls through to the name lookup.
        if (foreignClass != null && !ForeignObjectProperty.DEFAULT.class.isAssignableFrom(foreignClass)) {
            return foreignClass;
        }

        String foreignClassName = annotation.foreignClassName();
        if (foreignClassName.isEmpty()) {
            throw new BusinessConsoleException("Foreign class name not specified.");
        }

        try {
            // Class.forName loads and initializes the class through the class loader of this
            // utility class.
            Class<?> loadedClass = Class.forName(foreignClassName);
            return (Class<? extends Persistable>) loadedClass;
        } catch (ClassNotFoundException exc) {
            throw new BusinessConsoleException("Foreign class '" + foreignClassName + "' not found on classpath.");
        }
    }

}
