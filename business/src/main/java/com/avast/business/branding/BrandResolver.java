package com.avast.business.branding;

import com.avast.business.http.Request;
import com.google.protobuf.ByteString;

/**
 * Interface for brand resolvers.
 */
public interface BrandResolver {
    /**
     * Resolves a request to proper brand.
     *
     * @param request a request
     * @return brand for the request
     */
    Brand resolve(Request request);

    /**
     * Resolves a brand using the current request context.
     *
     * @return brand for the request
     */
    Brand resolve();

    /**
     * Resolves a request to proper brand based on the companyId.
     *
     * @param companyId the companyId to resolve a brand for
     * @return brand for the request
     */
    Brand resolveByCompanyId(ByteString companyId);
}
