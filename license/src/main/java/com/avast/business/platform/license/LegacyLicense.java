/*
 * Immutable value that pairs a legacy license id with a container id, where equality and hashing
 * depend on the license id alone.
 */
package com.avast.business.platform.license;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class LegacyLicense {

    private final String legacyLicenseId;
    private final String containerId;

    public LegacyLicense(String legacyLicenseId, String containerId) {
        this.legacyLicenseId = legacyLicenseId;
        this.containerId = containerId;
    }

    public String getLegacyLicenseId() {
        return legacyLicenseId;
    }

    /**
     * Container id for legacy license.
     */
    public String getContainerId() {
        return containerId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        var that = (LegacyLicense) o;
        // Only legacyLicenseId takes part in equality, so two instances with different container
        // ids are equal. hashCode also uses only that id, which keeps the two methods consistent
        // for hash-based collections.
        return Objects.equal(legacyLicenseId, that.legacyLicenseId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(legacyLicenseId);
    }

    @Override
    public String toString() {
        // The container id appears under the label "container", not "containerId".
        return MoreObjects.toStringHelper(this)
                .add("legacyLicenseId", legacyLicenseId)
                .add("container", containerId)
                .toString();
    }
}
