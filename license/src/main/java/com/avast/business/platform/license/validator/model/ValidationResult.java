/*
 * Holds the outcome of a license validation: the extracted definition, a file status, a success
 * flag and error messages. Instances come only from the nested Builder, started fresh with create
 * or from an existing result with modify, and equality and hashing cover all four fields.
 */
package com.avast.business.platform.license.validator.model;

import com.avast.business.platform.license.model.LicenseDefinition;
import com.avast.business.platform.license.model.LicenseFileStatus;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.util.List;

/**
 * Result of license validation.
 *
 */
public class ValidationResult {

    /**
     * Extract of the license definition.
     */
    private final LicenseDefinition extract;

    private final LicenseFileStatus status;

    private final boolean success;

    /**
     * Set only by hasFailure or copied by modify, so a result built without hasFailure may hold
     * null here.
     */
    private final List<String> errorMessages;

    ValidationResult(Builder builder) {
        extract = builder.extract;
        success = builder.success;
        status = builder.status;
        errorMessages = builder.errorMessages;
    }

    public boolean isSuccess() {
        return success;
    }

    public LicenseDefinition getExtract() {
        return extract;
    }

    public LicenseFileStatus getStatus() {
        return status;
    }

    public List<String> getErrorMessages() {
        // A result built with neither hasSuccess nor hasFailure is unsuccessful and returns null
        // here.
        if (isSuccess()) {
            throw new IllegalStateException("No error messages when succeeded.");
        }
        return errorMessages;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("extract", extract)
                .add("success", success)
                .add("status", status)
                .add("errorMessages", errorMessages)
                .toString();
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(extract, success, status, errorMessages);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ValidationResult other = (ValidationResult) obj;

        return Objects.equal(extract, other.extract) &&
                Objects.equal(success, other.success) &&
                Objects.equal(status, other.status) &&
                Objects.equal(errorMessages, other.errorMessages);
    }

    public static Builder create() {
        return new Builder();
    }

    /**
     * Copies all four fields by reference, so later builder calls do not alter the existing
     * result.
     */
    public static Builder modify(ValidationResult existing) {
        return new Builder(existing);
    }

    public static class Builder {

        private LicenseDefinition extract;

        private LicenseFileStatus status;

        /**
         * Defaults to false, so result() without hasSuccess yields an unsuccessful result.
         */
        private boolean success;

        private List<String> errorMessages;

        public Builder() {
        }

        public Builder(ValidationResult existing) {
            this.extract = existing.extract;
            this.success = existing.success;
            this.status = existing.status;
            this.errorMessages = existing.errorMessages;
        }

        public Builder withExtract(LicenseDefinition extract) {
            this.extract = extract;
            return this;
        }

        public Builder withStatus(LicenseFileStatus status) {
            this.status = status;
            return this;
        }

        /**
         * Keeps any earlier messages, so modify on a failed result followed by this keeps the old
         * list while getErrorMessages throws.
         */
        public Builder hasSuccess() {
            this.success = true;
            return this;
        }

        public Builder hasFailure(List<String> messages) {
            // Refusing an empty list ensures a result from hasFailure carries at least one
            // message; the list is stored as given.
            if (messages == null || messages.isEmpty()) {
                throw new IllegalArgumentException("Messages must not be null or empty.");
            }
            errorMessages = messages;
            success = false;
            return this;
        }

        public ValidationResult result() {
            return new ValidationResult(this);
        }

    }

}
