package com.avast.business.region;

/**
 * Resolving service for country code by IP address.
 */
public interface CountryResolver {
    /**
     * Resolve string IP address to ISO 3166-1 compatible two-letter country code
     *
     * @param ipAddress IP address representation
     * @return Two letter ISO country code
     */
    String resolve(String ipAddress);
}
