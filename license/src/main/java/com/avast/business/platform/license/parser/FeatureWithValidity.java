/*
 * Pairs a license feature with the instant until which it is valid, as an immutable value with
 * equality, hashing and a readable string; both parts are checked to be non-null on construction.
 */
package com.avast.business.platform.license.parser;

import com.avast.business.platform.license.file.BCLicenseFeature;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.time.Instant;
import java.util.Objects;

public class FeatureWithValidity {
    private final BCLicenseFeature feature;
    private final Instant validUntil;

    public FeatureWithValidity(BCLicenseFeature feature, Instant validUntil) {
        Preconditions.checkNotNull(feature);
        Preconditions.checkNotNull(validUntil);

        this.feature = feature;
        this.validUntil = validUntil;
    }

    public BCLicenseFeature getFeature() {
        return feature;
    }

    public Instant getValidUntil() {
        return validUntil;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }
        FeatureWithValidity that = (FeatureWithValidity)o;
        // Feature is compared by reference and validUntil by equals; neither can be null here
        // because the constructor rejects null for both.
        return feature == that.feature && validUntil.equals(that.validUntil);
    }

    @Override
    public int hashCode() {
        return Objects.hash(feature, validUntil);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("feature", feature)
                .add("validUntil", validUntil)
                .toString();
    }
}
