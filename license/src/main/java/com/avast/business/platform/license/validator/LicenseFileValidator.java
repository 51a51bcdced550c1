/*
 * Collects validation errors while a license file is being parsed, acting as the parser's
 * listener. The signature callback sets a flag in the shared metadata, the license start callback
 * checks customer fields and clears section marks, and each certificate start callback checks its
 * fields and marks its section valid or expired. Certificate errors wait in a postponed list and
 * reach the final messages at license end only when no section was marked valid. Results are read
 * through getMessages, isSuccess and getValidationMetadata after onLicenseEnd.
 */
package com.avast.business.platform.license.validator;

import com.avast.business.platform.license.model.LicenseType;
import com.avast.business.platform.license.parser.LicenseFileParserListener;
import com.avast.business.platform.license.validator.model.LicenseFileValidationMetadata;
import com.google.protobuf.ByteString;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * Parser listener that validates the parsed fields.
 *
 */
public final class LicenseFileValidator implements LicenseFileParserListener {

    private final List<String> messages = new ArrayList<>();

    /**
     * Certificate errors held back until onLicenseEnd; never cleared, so they build up over every
     * certificate this instance sees.
     */
    private final List<String> postponedMessages = new ArrayList<>();

    private LicenseValidator licenseValidator;

    /**
     * Created once per validator, so one instance serves one license file; its signature flag
     * stays false until onSignature runs.
     */
    private LicenseFileValidationMetadata metadata;

    public LicenseFileValidator(LicenseValidator licenseValidator) {
        this.licenseValidator = licenseValidator;
        this.metadata = new LicenseFileValidationMetadata();
    }

    @Override
    public void onSignature(String signature, ByteString strippedContent) {
        // Counts as valid only when both the signature text and the stripped content are non-null
        // and non-empty; the content is not checked against the signature here.
        if (signature != null && !signature.isEmpty() && strippedContent != null && !strippedContent.isEmpty()) {
            metadata.signatureIsValid();
        }
        else {
            metadata.signatureIsInvalid();
        }
    }

    @Override
    public void onLicenseStart(String customerName, String customerNumber, String companyName, String walletKeys) {
        boolean validCustomerName = licenseValidator.isValidCustomerName(customerName);
        boolean validCompanyName = licenseValidator.isValidCustomerCompany(companyName);
        boolean validWalletKeys = licenseValidator.isValidWalletKeys(walletKeys);

        // Names are checked only when wallet keys are missing, so wallet keys alone pass this
        // step; with a validator that accepts any company name, missing wallet keys plus a missing
        // customer name yield only the CustomerName message.
        if (!validWalletKeys) {
            if (!validCustomerName && !validCompanyName) {
                addNotDefinedPropertyError("WalletKeys");
            }
            else {
                if (!validCustomerName) {
                    addNotDefinedPropertyError("CustomerName");
                }
                if (!validCompanyName) {
                    addNotDefinedPropertyError("CompanyName");
                }
            }
        }

        // Clears valid and expired marks, so certificate callbacks must come after this call for
        // their marks to count.
        metadata.unmarkSections();
    }

    @Override
    public void onLicenseEnd() {
        // Relies on onSignature having run first; otherwise the flag is still false and this
        // message is added.
        if (!metadata.isValidSignature()) {
            messages.add("The license file signature is not valid.");
        }
        // Example: one certificate with an empty LicenseId and one fully valid certificate leave
        // no message, because a valid section exists and the postponed LicenseId error is dropped.
        if (!metadata.isValid()) {
            messages.add("There are no valid certificates in license key.");
            messages.addAll(postponedMessages);
        }
    }

    @Override
    public void onCertificateStart(String section, String licenseId, String correlationId, Long issuedDate,
            Long updateValidThru, Long count, String feature, String licenseFamily, LicenseType licenseType,
            String licensingSchemaId, String licenseOrigin) {
        boolean valid = true;

        if (!licenseValidator.isValidLicenseId(licenseId)) {
            addPostponedNotValidPropertyError("LicenseId");
            valid = false;
        }
        if (!licenseValidator.isValidCorrelationId(correlationId)) {
            addPostponedNotValidPropertyError("CorrelationId");
            valid = false;
        }
        if (!licenseValidator.isValidIssuedTime(issuedDate)) {
            addPostponedNotDefinedPropertyError("Issued");
            valid = false;
        }
        if (!licenseValidator.isValidUpdateValidThru(updateValidThru)) {
            addPostponedNotDefinedPropertyError("UpdateValidThru");
            valid = false;
        }
        if (!licenseValidator.isValidCount(count)) {
            addPostponedNotDefinedPropertyError("LicenseCount");
            valid = false;
        }
        if (!licenseValidator.isValidFeature(feature)) {
            addPostponedNotValidPropertyError("Feature");
            valid = false;
        }
        if (!licenseValidator.isValidLicenseFamily(licenseFamily)) {
            addPostponedNotValidPropertyError("LicenseFamily");
            valid = false;
        }
        if (!licenseValidator.isValidLicensingSchemaId(licensingSchemaId)) {
            addPostponedNotValidPropertyError("LicensingSchemaId");
            valid = false;
        }
        // The validator returns true while the end time is still in the future, so this branch
        // covers certificates that have expired or have no UpdateValidThru.
        if (!licenseValidator.isExpiredUpdateValidThru(updateValidThru)) {
            postponedMessages.add(String.format("Product license '%s' has been expired.", feature));
            // An expired section is marked expired only if no other field failed, and it is never
            // marked valid.
            if (valid) {
                // certificate is expired but otherwise valid
                metadata.markSectionAsExpired(section);
            }
            valid = false;
        }

        if (valid) {
            metadata.markSectionAsValid(section);
        }
    }

    @Override
    public void onCertificateFeature(String section, String featureName, Instant validUntil) {
    }

    @Override
    public void onCertificateEnd(String section) {
    }

    /**
     * Obtain the list of error messages.
     *
     * @return the messages
     */
    public List<String> getMessages() {
        // Returns the live list, so changes made by the caller also change isSuccess.
        return messages;
    }

    /**
     * Validation must be finished first.
     *
     * @return {@code true} if there were no errors.
     */
    public boolean isSuccess() {
        // Before onLicenseEnd the signature message and postponed certificate errors are not yet
        // in the list, so this can report true too early.
        return messages.isEmpty();
    }

    /**
     * Obtain metadata that were created during validation.
     *
     * @return metadata
     */
    public LicenseFileValidationMetadata getValidationMetadata() {
        return this.metadata;
    }

    private void addNotDefinedPropertyError(String property) {
        messages.add(String.format("Property '%s' must be defined and must not be empty.", property));
    }

    private void addPostponedNotDefinedPropertyError(String property) {
        postponedMessages.add(String.format("Property '%s' must be defined and must not be empty.", property));
    }

    private void addPostponedNotValidPropertyError(String property) {
        postponedMessages.add(String.format("Property '%s' must be defined and must be valid.", property));
    }

}
