package com.avast.business.platform.license.validator.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Validation result metadata.
 *
 */
public class LicenseFileValidationMetadata {

    private List<String> validSections;

    private List<String> expiredSections;

    private boolean validSignature;

    public LicenseFileValidationMetadata() {
        validSections = new ArrayList<>();
        expiredSections = new ArrayList<>();
        validSignature = false;
    }

    /**
     * Check if a section is complete and valid.
     *
     * @param section
     *            section
     * @return {@code true} if section is valid, {@code false} otherwise
     */
    public boolean isSectionValid(String section) {
        return validSections.contains(section);
    }

    /**
     * Check if a section is complete and expired.
     *
     * @param section
     *            section
     * @return {@code true} if section has complete syntax but has expired, {@code false} otherwise
     */
    public boolean isSectionExpired(String section) {
        return expiredSections.contains(section);
    }

    /**
     * Check if the validation has at least one valid section.
     *
     * @return {@code true} if at least one of the sections is valid, {@code false} otherwise
     */
    public boolean isValid() {
        return !validSections.isEmpty();
    }

    /**
     * Check if the validation has at least one complete and expired section.
     *
     * @return {@code true} if at least one of the sections is complete and has expired, {@code false} otherwise
     */
    public boolean isExpired() {
        return !expiredSections.isEmpty();
    }

    /**
     * Check if a section is complete and either valid or expired.
     *
     * @param section
     *            section
     * @return {@code true} if section is valid or has expired, {@code false} otherwise
     */
    public boolean isSectionValidOrExpired(String section) {
        return isSectionValid(section) || isSectionExpired(section);
    }

    /**
     * Check if the validation has at least one valid or expired section.
     *
     * @return {@code true} if at least one of the sections is valid or has expired, {@code false} otherwise
     */
    public boolean isValidOrExpired() {
        return isValid() || isExpired();
    }

    public void markSectionAsValid(String section) {
        validSections.add(section);
    }

    public void markSectionAsExpired(String section) {
        expiredSections.add(section);
    }

    public void unmarkValidSection(String section) {
        validSections.remove(section);
    }

    public void unmarkSections() {
        validSections.clear();
        expiredSections.clear();
    }

    /**
     * Check if validation process did validate the signature.
     *
     * @return the validSignature
     */
    public boolean isValidSignature() {
        return validSignature;
    }

    public void signatureIsValid() {
        this.validSignature = true;
    }

    public void signatureIsInvalid() {
        this.validSignature = false;
    }

}
