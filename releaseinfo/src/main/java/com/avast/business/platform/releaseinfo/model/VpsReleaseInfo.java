/*
 * Pairs a raw VPS version string and release time, held by the superclass, with the VpsVersion
 * parsed from that string at construction.
 */
package com.avast.business.platform.releaseinfo.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * A class to represent VPS release info.
 */
public class VpsReleaseInfo extends AbstractReleaseInfo {

    private VpsVersion vpsVersion;

    /**
     * The raw string goes to the superclass unchanged, while fromStationString produces the
     * comparable form. Empty or unreadable input yields version 0, and the not-installed markers
     * yield Long.MIN_VALUE.
     */
    public VpsReleaseInfo(String vpsVersionRaw, long releaseTime) {
        super(vpsVersionRaw, releaseTime);
        vpsVersion = VpsVersion.fromStationString(vpsVersionRaw);
    }

    public VpsVersion getVpsVersion() {
        return vpsVersion;
    }

    public void setVpsVersion(VpsVersion vpsVersion) {
        this.vpsVersion = vpsVersion;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("vpsVersion", vpsVersion)
                .toString();
    }

    @Override
    public int hashCode() {
        // Only the parsed version feeds hashCode and equals, so two infos with the same version
        // but different release times compare equal.
        return Objects.hashCode(
                vpsVersion
        );
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        VpsReleaseInfo other = (VpsReleaseInfo) obj;
        return Objects.equal(vpsVersion, other.vpsVersion);
    }
}
