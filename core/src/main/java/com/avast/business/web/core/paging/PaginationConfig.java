/*
 * Configures Spring Data's web argument resolvers so that controller Pageable and Sort arguments
 * are read from the query parameter names fixed in PaginationSettings. The pageable customization
 * also takes the injected default page size and uses it twice: as the upper limit on a requested
 * size and as the size of the default first page.
 */
package com.avast.business.web.core.paging;

import com.avast.business.web.core.paging.settings.PaginationSettings;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PageableHandlerMethodArgumentResolver;
import org.springframework.data.web.SortHandlerMethodArgumentResolver;
import org.springframework.data.web.config.PageableHandlerMethodArgumentResolverCustomizer;
import org.springframework.data.web.config.SortHandlerMethodArgumentResolverCustomizer;

@Named
public class PaginationConfig implements
        PageableHandlerMethodArgumentResolverCustomizer,
        SortHandlerMethodArgumentResolverCustomizer {

    private final PaginationSettings paginationSettings;

    @Inject
    public PaginationConfig(PaginationSettings paginationSettings) {
        this.paginationSettings = paginationSettings;
    }

    @Override
    public void customize(PageableHandlerMethodArgumentResolver pageableHandlerMethodArgumentResolver) {
        // These names have to match the ones PageableReader documents; both read them from
        // PaginationSettings.
        pageableHandlerMethodArgumentResolver.setSizeParameterName(PaginationSettings.SIZE_PARAMETER_NAME);
        pageableHandlerMethodArgumentResolver.setPageParameterName(PaginationSettings.PAGE_PARAMETER_NAME);

        // The requested page size is capped at the configured default page size
        pageableHandlerMethodArgumentResolver.setMaxPageSize(paginationSettings.getDefaultPageSize());

        // Used when the request carries no paging parameters
        Pageable pageable = PageRequest.of(0, paginationSettings.getDefaultPageSize());
        // With the default setting of 10000, a request without paging parameters gets page 0 with
        // up to 10000 items, and a requested size of 20000 is cut to 10000.
        pageableHandlerMethodArgumentResolver.setFallbackPageable(pageable);
    }

    @Override
    public void customize(SortHandlerMethodArgumentResolver sortHandlerMethodArgumentResolver) {
        // Sort criteria are read from the query parameter named by SORT_PARAMETER_NAME.
        sortHandlerMethodArgumentResolver.setSortParameter(PaginationSettings.SORT_PARAMETER_NAME);
    }

}
