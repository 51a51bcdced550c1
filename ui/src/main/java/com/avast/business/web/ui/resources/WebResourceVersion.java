package com.avast.business.web.ui.resources;

/**
 * The version appended to the web resources' URLs, so that a new release is not served from a browser's cache.
 */
public final class WebResourceVersion {

    private final String version;

    private WebResourceVersion(String version) {
        this.version = version;
    }

    /**
     * @param version the version, or null when unknown: the resources then get an empty version
     */
    public static WebResourceVersion newVersion(String version) {
        return new WebResourceVersion(version == null ? "" : version);
    }

    public String getVersionAsString() {
        return version;
    }

    @Override
    public String toString() {
        return version;
    }
}
