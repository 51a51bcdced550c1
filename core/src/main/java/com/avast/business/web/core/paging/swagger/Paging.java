/*
 * Marks a controller method as paged so that PageableReader documents its page and size
 * parameters, and a sort parameter when sortingSupported is true. Its elements supply the
 * parameter descriptions and the property names allowed for sorting.
 */
package com.avast.business.web.core.paging.swagger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Paging {

    boolean sortingSupported() default true;

    String pageParameterDescription() default "Results page you want to retrieve (0..N)";

    String sizeParameterDescription() default "Number of elements per page.";

    String sortParameterDescription() default "Sorting criteria in the format: property(,asc|desc). "
            + "Default sort order is ascending. "
            + "Multiple sort criteria are allowed. ";

    /**
     * The default single empty string means that no allowed sort values are listed; PageableReader
     * checks only the first element for emptiness.
     */
    String[] sortingProperties() default "";

}
