package com.avast.business.branding;

import com.avast.business.http.Request;

import java.util.Arrays;
import java.util.Optional;

/**
 * Enumeration of supported brands.
 */
public enum Brand {
    /**
     * Avast brand.
     */
    AVAST("avast.com"),

    /**
     * AVG brand.
     */
    AVG("avg.com");

    private final String domain;

    /**
     * Constructor.
     *
     * @param domain brand-specific domain
     */
    Brand(String domain) {
        this.domain = domain;
    }

    /**
     * Resolve a Brand from HTTP request on a best-case basis.
     *
     * @param request HTTP request
     * @return a resolved Brand
     */
    public static Brand resolveBrand(Request request) {
        Optional<String> hostHeader = request.getHeader("Host");
        Optional<String> forwardedHostHeader = request.getHeader("X-Forwarded-Host");
        // Order of precedence: Host, then X-Forwarded-Host, then Origin, then the request host.
        // X-Forwarded-Host is used only when Host is absent.
        if (hostHeader.isPresent()) {
            return resolveBrand(hostHeader.get());
        } else if (forwardedHostHeader.isPresent()) {
            return resolveBrand(forwardedHostHeader.get());
        } else if (request.getOrigin().isPresent()) {
            return resolveBrand(request.getOrigin().get());
        } else {
            return resolveBrand(request.getHost());
        }
    }

    private static Brand resolveBrand(String hostname) {
        // Substring match in declaration order, so any hostname containing "avg.com" gives AVG. A
        // hostname matching neither domain falls back to AVAST.
        return Arrays.stream(Brand.values())
                .filter(brand -> hostname.contains(brand.getDomain()))
                .findFirst()
                .orElse(AVAST);
    }

    /**
     * Get brand-specific domain name.
     *
     * @return brand-specific domain name
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Get a Brand from it's case-insensitive name.
     *
     * @param brand case-insensitive brand name.
     * @return a Brand
     * @throws IllegalArgumentException if an unknown name is passed as the argument
     */
    public static Brand from(String brand) {
        // Null gives the default, but an unknown non-null name throws. Case is ignored, so "avg"
        // gives AVG.
        if (brand == null) {
            return AVAST; // AVAST is the default
        }

        return Arrays.stream(Brand.values())
                .filter(v -> v.name().equalsIgnoreCase(brand))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown brand: '" + brand + "'."));
    }
}
