/*
 * Lists the company origins with their display names and converts between constants and those
 * names. The static checks accept null. A null origin counts as Avast Business, which matches
 * getDefault, but never as CloudCare or ManagedWorkplace. fromString returns null for a null or
 * unknown name, and asString maps null to null.
 */
package com.avast.business.platform.license.file;

import java.util.stream.Stream;

public enum CompanyOrigin {

    AVAST_BUSINESS("AvastBusiness"),
    CLOUD_CARE("CloudCare"),
    MANAGED_WORKPLACE("ManagedWorkplace");

    private final String name;

    CompanyOrigin(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static CompanyOrigin getDefault() {
        return AVAST_BUSINESS;
    }

    public boolean isAvastBusiness() {
        return this == AVAST_BUSINESS;
    }

    /**
     * The comparison is exact and case-sensitive, so "avastbusiness" gives false, while null gives
     * true.
     */
    public static boolean isAvastBusiness(String name) {
        return (name == null) || (name.equals(AVAST_BUSINESS.name));
    }

    public static boolean isAvastBusiness(CompanyOrigin origin) {
        return (origin == null) || (origin.equals(AVAST_BUSINESS));
    }

    public boolean isCloudCare() {
        return this == CLOUD_CARE;
    }

    public static boolean isCloudCare(String name) {
        return (name != null) && (name.equals(CLOUD_CARE.name));
    }

    public static boolean isCloudCare(CompanyOrigin origin) {
        return (origin != null) && (origin.equals(CLOUD_CARE));
    }

    public boolean isManagedWorkplace() {
        return this == MANAGED_WORKPLACE;
    }

    public static boolean isManagedWorkplace(String name) {
        return (name != null) && (name.equals(MANAGED_WORKPLACE.name));
    }

    public static boolean isManagedWorkplace(CompanyOrigin origin) {
        return (origin != null) && (origin.equals(MANAGED_WORKPLACE));
    }

    /**
     * Scans the three constants for an exact display-name match; constant names such as
     * "CLOUD_CARE" do not match.
     */
    public static CompanyOrigin fromString(String name) {
        return name == null ? null : Stream.of(values())
                .filter(f -> f.name.equals(name))
                .findFirst()
                .orElse(null);
    }

    public static String asString(CompanyOrigin origin) {
        return origin == null ? null : origin.name;
    }
}
