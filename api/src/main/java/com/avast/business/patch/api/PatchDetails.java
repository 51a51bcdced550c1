/*
 * Immutable description of one patch on one device, holding its identity, name, severity, group,
 * release date, vendor, product family and the ComputedStatus result. Jackson builds it through
 * the nested Builder: the with-prefixed setters collect the values and build() hands them to the
 * private constructor. No field is validated, so any field may be null, including status.
 * Instances are carried in the patches list of PatchStatusesChanged.
 */
package com.avast.business.patch.api;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.time.ZonedDateTime;
import java.util.UUID;

/**
 * Information about a patch.
 */
@JsonDeserialize(builder = PatchDetails.Builder.class)
public class PatchDetails {
    /**
     * equals and hashCode are not overridden, so two instances with the same GUID are still
     * distinct keys in sets and maps.
     */
    private final UUID patchGuid;
    private final String patchName;
    private final Severity severity;
    private final String patchGroupId;
    private final ZonedDateTime releaseDate;
    /**
     * The vendor and the product family each have a numeric id and a display name. The ids are
     * boxed Longs and may be null independently of the names.
     */
    private final Long vendorId;
    private final String vendorName;
    private final Long productFamilyId;
    private final String productFamilyName;
    /**
     * Per-device outcome. ComputedStatus.isPresentOnDevice returns true only for Deployed and
     * RollingBack.
     */
    private final ComputedStatus status;

    private PatchDetails(UUID patchGuid, String patchName, Severity severity, String patchGroupId, ZonedDateTime releaseDate, Long vendorId, String vendorName, Long productFamilyId, String productFamilyName, ComputedStatus status) {
        this.patchGuid = patchGuid;
        this.patchName = patchName;
        this.severity = severity;
        this.patchGroupId = patchGroupId;
        this.releaseDate = releaseDate;
        this.vendorId = vendorId;
        this.vendorName = vendorName;
        this.productFamilyId = productFamilyId;
        this.productFamilyName = productFamilyName;
        this.status = status;
    }

    public String getPatchGroupId() {
        return patchGroupId;
    }

    public ZonedDateTime getReleaseDate() {
        return releaseDate;
    }

    public UUID getPatchGuid() {
        return patchGuid;
    }

    public String getPatchName() {
        return patchName;
    }

    public Severity getSeverity() {
        return severity;
    }

    public Long getVendorId() {
        return vendorId;
    }

    public String getVendorName() {
        return vendorName;
    }

    public Long getProductFamilyId() {
        return productFamilyId;
    }

    public String getProductFamilyName() {
        return productFamilyName;
    }

    public ComputedStatus getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // The string fields are wrapped in single quotes and the others are printed bare. For
        // example, a null patchName prints as patchName='null' and a null vendorId prints as
        // vendorId=null.
        return "PatchDetails{" +
                "patchGuid=" + patchGuid +
                ", patchName='" + patchName + '\'' +
                ", severity=" + severity +
                ", patchGroupId='" + patchGroupId + '\'' +
                ", releaseDate=" + releaseDate +
                ", vendorId=" + vendorId +
                ", vendorName='" + vendorName + '\'' +
                ", productFamilyId=" + productFamilyId +
                ", productFamilyName='" + productFamilyName + '\'' +
                ", status=" + status +
                '}';
    }

    @JsonPOJOBuilder
    public static class Builder {
        private UUID patchGuid;
        private String patchName;
        private Severity severity;
        private String patchGroupId;
        private ZonedDateTime releaseDate;
        private Long vendorId;
        private String vendorName;
        private Long productFamilyId;
        private String productFamilyName;
        /**
         * Fields start as null and stay null unless a setter is called. The builder can be reused,
         * and each build() takes a snapshot of the current values.
         */
        private ComputedStatus status;

        public Builder withPatchGuid(UUID patchGuid) {
            this.patchGuid = patchGuid;
            return this;
        }

        public Builder withPatchName(String patchName) {
            this.patchName = patchName;
            return this;
        }

        public Builder withSeverity(Severity severity) {
            this.severity = severity;
            return this;
        }

        public Builder withPatchGroupId(String patchGroupId) {
            this.patchGroupId = patchGroupId;
            return this;
        }

        public Builder withReleaseDate(ZonedDateTime releaseDate) {
            this.releaseDate = releaseDate;
            return this;
        }

        public Builder withVendorId(Long vendorId) {
            this.vendorId = vendorId;
            return this;
        }

        public Builder withVendorName(String vendorName) {
            this.vendorName = vendorName;
            return this;
        }

        public Builder withProductFamilyId(Long productFamilyId) {
            this.productFamilyId = productFamilyId;
            return this;
        }

        public Builder withProductFamilyName(String productFamilyName) {
            this.productFamilyName = productFamilyName;
            return this;
        }

        public Builder withStatus(ComputedStatus status) {
            this.status = status;
            return this;
        }

        /**
         * Arguments follow constructor order. A new field has to be added to the fields, the
         * setters, this call, the constructor and toString together.
         */
        public PatchDetails build() {
            return new PatchDetails(patchGuid, patchName, severity, patchGroupId, releaseDate, vendorId, vendorName, productFamilyId, productFamilyName, status);
        }
    }
}
