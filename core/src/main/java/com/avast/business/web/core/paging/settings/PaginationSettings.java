/*
 * Holds the default page size, which can be bound from properties under web.pagination. It also
 * holds the fixed header and query parameter names that the resolver configuration and the Swagger
 * reader share.
 */
package com.avast.business.web.core.paging.settings;

import javax.inject.Named;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Named
@ConfigurationProperties(prefix = "web.pagination")
public class PaginationSettings {

    /**
     * This value is both the fallback page size and the maximum accepted size, so raising it also
     * raises the cap.
     */
    private Integer defaultPageSize = 10000;

    /**
     * The paged operations documented by PageableReader declare these response headers.
     */
    public static final String TOTAL_ELEMENTS_HEADER_NAME = "Total-Elements";
    public static final String TOTAL_PAGES_HEADER_NAME = "Total-Pages";

    public static final String PAGE_PARAMETER_NAME = "page";
    public static final String SIZE_PARAMETER_NAME = "size";
    public static final String SORT_PARAMETER_NAME = "sort";

    public Integer getDefaultPageSize() {
        return defaultPageSize;
    }

    public void setDefaultPageSize(Integer defaultPageSize) {
        this.defaultPageSize = defaultPageSize;
    }

}
