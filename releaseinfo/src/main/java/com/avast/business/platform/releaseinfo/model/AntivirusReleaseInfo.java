/*
 * Models an antivirus release whose version is a ProductVersion, parsed from a platform-specific
 * station string or assembled from explicit major, minor, optional revision and build. Unlike the
 * agent variant, it keeps the revision inside the ProductVersion and applies no version-dependent
 * folding. Equality and hashing depend only on productVersion, so releases with different raw
 * strings or release times can be equal.
 */
package com.avast.business.platform.releaseinfo.model;

import com.avast.business.api.device.DevicePlatform;
import com.google.common.base.Objects;

public class AntivirusReleaseInfo extends AbstractReleaseInfo {

    private ProductVersion productVersion;

    public AntivirusReleaseInfo(DevicePlatform platform, String version, long releaseTime) {
        super(version, releaseTime);

        // Parsing depends on the platform's layout (see ProductVersion.getPattern); a string that
        // does not match yields 0.0 with build "0" rather than failing.
        this.productVersion = ProductVersion.fromStationString(platform, version);
    }

    /**
     * A numeric build is stored in decimal text form, the same form that parsing produces.
     */
    public AntivirusReleaseInfo(String version, long releaseTime, int major, int minor, long build) {
        super(version, releaseTime);

        this.productVersion = new ProductVersion(major, minor, null, String.valueOf(build));
    }

    public AntivirusReleaseInfo(String version, long releaseTime, int major, int minor, Integer revision, long build) {
        super(version, releaseTime);

        this.productVersion = new ProductVersion(major, minor, revision, String.valueOf(build));
    }

    public AntivirusReleaseInfo(String version, long releaseTime, int major, int minor, String build) {
        super(version, releaseTime);

        this.productVersion = new ProductVersion(major, minor, null, build);
    }

    public AntivirusReleaseInfo(String version, long releaseTime, int major, int minor, Integer revision, String build) {
        super(version, releaseTime);

        this.productVersion = new ProductVersion(major, minor, revision, build);
    }

    public ProductVersion getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(ProductVersion productVersion) {
        this.productVersion = productVersion;
    }

    @Override
    public String toString() {
        return "AntivirusReleaseInfo[productVersion:" + productVersion + " , " + super.toString() + ']';
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(productVersion);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        AntivirusReleaseInfo other = (AntivirusReleaseInfo) obj;
        return Objects.equal(productVersion, other.productVersion);
    }
}
