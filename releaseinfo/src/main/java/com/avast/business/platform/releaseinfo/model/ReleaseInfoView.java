/*
 * Mutable value object that compares an installed version with a released one, using a status,
 * both version strings and a release timestamp. It can be built empty and filled through setters,
 * copied field by field from another view, or assembled with the fluent Builder. equals, hashCode
 * and toString all use the same four fields, so two views with equal fields are interchangeable in
 * hash-based collections.
 */
package com.avast.business.platform.releaseinfo.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class ReleaseInfoView {

    private ReleaseInfoStatus releaseInfoStatus;
    private String currentVersion;
    private String releasedVersion;
    /**
     * Primitive, so an unset view or builder carries 0 rather than null.
     */
    private long releasedTime;

    public ReleaseInfoView() {
    }

    /**
     * Copies all four fields from original. The strings and the status enum are shared, but later
     * setter calls on either view do not affect the other. A null original throws
     * NullPointerException at the first field read.
     */
    public ReleaseInfoView(ReleaseInfoView original) {
        releaseInfoStatus = original.releaseInfoStatus;
        currentVersion = original.currentVersion;
        releasedVersion = original.releasedVersion;
        releasedTime = original.releasedTime;
    }

    /**
     * Only reachable through Builder.build, so every builder field reaches the view, including
     * unset ones as null or 0.
     */
    private ReleaseInfoView(Builder builder) {
        releaseInfoStatus = builder.releaseInfoStatus;
        currentVersion = builder.currentVersion;
        releasedVersion = builder.releasedVersion;
        releasedTime = builder.releasedTime;
    }

    public ReleaseInfoStatus getReleaseInfoStatus() {
        return releaseInfoStatus;
    }

    public void setReleaseInfoStatus(ReleaseInfoStatus releaseInfoStatus) {
        this.releaseInfoStatus = releaseInfoStatus;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getReleasedVersion() {
        return releasedVersion;
    }

    public void setReleasedVersion(String releasedVersion) {
        this.releasedVersion = releasedVersion;
    }

    public long getReleasedTime() {
        return releasedTime;
    }

    public void setReleasedTime(long releasedTime) {
        this.releasedTime = releasedTime;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
                releaseInfoStatus,
                currentVersion,
                releasedVersion,
                releasedTime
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
        ReleaseInfoView other = (ReleaseInfoView) obj;
        // releasedTime is autoboxed to Long for Objects.equal, which still compares it by value.
        return Objects.equal(releaseInfoStatus, other.releaseInfoStatus)
                && Objects.equal(currentVersion, other.currentVersion)
                && Objects.equal(releasedVersion, other.releasedVersion)
                && Objects.equal(releasedTime, other.releasedTime);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("releaseInfoStatus", releaseInfoStatus)
                .add("currentVersion", currentVersion)
                .add("releasedVersion", releasedVersion)
                .add("releasedTime", releasedTime)
                .toString();
    }

    /**
     * A new builder starts with every field null or 0; each with-method overwrites one field and
     * returns the same builder for chaining.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private ReleaseInfoStatus releaseInfoStatus;
        private String currentVersion;
        private String releasedVersion;
        private long releasedTime;

        public Builder withReleaseInfoStatus(ReleaseInfoStatus releaseInfoStatus) {
            this.releaseInfoStatus = releaseInfoStatus;
            return this;
        }

        public Builder withCurrentVersion(String currentVersion) {
            this.currentVersion = currentVersion;
            return this;
        }

        public Builder withReleasedVersion(String releasedVersion) {
            this.releasedVersion = releasedVersion;
            return this;
        }

        public Builder withReleasedTime(long releasedTime) {
            this.releasedTime = releasedTime;
            return this;
        }

        /**
         * Each call creates a separate view from the builder's current values, so one builder can
         * produce several views.
         */
        public ReleaseInfoView build() {
            return new ReleaseInfoView(this);
        }
    }

}
