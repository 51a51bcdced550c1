/*
 * Checks license fields and derives a license status from the current time and configured
 * settings. The package-private field checks serve both the parse listener and validate, which
 * requires an imported definition, then checks its structure, and only then asks expirationStatus
 * for EXPIRED, EXPIRE_SOON or VALID. The injected clock is the only time source, so every time
 * comparison follows it.
 */
package com.avast.business.platform.license.validator;

import com.avast.business.platform.license.certificate.LicenseCertificate;
import com.avast.business.platform.license.config.settings.LicenseSettings;
import com.avast.business.platform.license.file.ProductFeatureName;
import com.avast.business.platform.license.file.ProductLicenseFamily;
import com.avast.business.platform.license.model.LicenseDefinition;
import com.avast.business.platform.license.model.LicenseFileStatus;
import com.avast.business.platform.license.parser.LicensingSchemaIds;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public class LicenseValidator {

    private final Clock clock;

    private final LicenseSettings licenseSettings;

    @Inject
    public LicenseValidator(Clock clock, LicenseSettings licenseSettings) {
        this.clock = clock;
        this.licenseSettings = licenseSettings;
    }

    /**
     * An empty Optional yields NOT_IMPORTED before any field is read.
     */
    public LicenseFileStatus validate(Optional<LicenseDefinition> maybeDefinition) {
        if (!maybeDefinition.isPresent()) {
            return LicenseFileStatus.NOT_IMPORTED;
        }
        LicenseDefinition definition = maybeDefinition.get();
        // Ensures at least one certificate passes isValidCertificateStructure, which
        // expirationStatus depends on.
        if (!checkDefinitionStructure(definition)) {
            return LicenseFileStatus.INVALID;
        }

        return expirationStatus(definition);
    }

    /**
     * Obtain expiration status.
     * 
     * @param definition
     *            definition
     * @return {@link LicenseFileStatus#EXPIRE_SOON} when the current time is past the configured
     *         threshold before the update valid thru timestamp, {@link LicenseFileStatus#EXPIRED} when
     *         update valid thru timestamp of all certificates are in the past and
     *         {@link LicenseFileStatus#VALID} otherwise.
     */
    public LicenseFileStatus expirationStatus(LicenseDefinition definition) {
        // Only structurally valid certificates count and the latest end wins; if none pass,
        // Optional.get throws NoSuchElementException, so other callers must ensure one valid
        // certificate exists.
        long maxUpdateValidThru = definition.getLicenseCertificates().stream()
                .filter(this::isValidCertificateStructure)
                .map(LicenseCertificate::getUpdateValidThruMillis)
                .max(Long::compare)
                .get();
        long validThruThreshold = computeExpireSoonThreshold(maxUpdateValidThru);
        long now = clock.millis();

        // Expiry is tested before the threshold: with 30 threshold days and a latest end at day
        // 100, days 70 to 99 give EXPIRE_SOON and day 100 onward gives EXPIRED.
        if (now >= maxUpdateValidThru) {
            return LicenseFileStatus.EXPIRED;
        }

        if (now >= validThruThreshold) {
            return LicenseFileStatus.EXPIRE_SOON;
        }

        return LicenseFileStatus.VALID;
    }

    boolean isValidCustomerName(String customerName) {
        return (customerName != null) && (!customerName.isEmpty());
    }

    /**
     * Any value, null included, passes.
     */
    boolean isValidCustomerCompany(String companyName) {
        // company name is not required
        return true;
    }

    boolean isValidWalletKeys(String walletKeys) {
        return (walletKeys != null) && (!walletKeys.isEmpty());
    }

    boolean isValidLicenseId(String licenseId) {
        return (licenseId != null) && (!licenseId.isEmpty());
    }

    boolean isValidCorrelationId(String correlationId) {
        return (correlationId != null) && (!correlationId.isEmpty());
    }

    boolean isValidFeature(String feature) {
        // Exactly one of two feature names is accepted; case matters and null fails.
        return feature != null && (feature.equals("AV_BUSINESS")
                || feature.equals("AV_AVG_BUSINESS"));
    }

    boolean isValidFeature(ProductFeatureName feature) {
        return feature != null && isValidFeature(feature.toString());
    }

    boolean isValidLicenseFamily(String licenseFamily) {
        if (licenseFamily == null) {
            return false;
        }
        // Passes if any semicolon separated entry is one of two family names, so
        // "Other;AvBusiness" passes while " AvBusiness" with a leading space fails.
        String[] families = licenseFamily.split(";");
        return Arrays.stream(families)
                .anyMatch(f -> f.equals("AvBusiness")
                        || f.equals("AvAvgBusiness"));
    }

    boolean isValidLicenseFamily(ProductLicenseFamily licenseFamily) {
        return licenseFamily != null && isValidLicenseFamily(licenseFamily.toString());
    }

    boolean isValidLicensingSchemaId(String licensingSchemaId) {
        // With the setting off every schema ID passes, null included.
        if (licenseSettings.isValidateLicensingSchemaId()) {
            return LicensingSchemaIds.isValidLicensingSchemaId(licensingSchemaId);
        }

        return true;
    }

    boolean isValidCount(Long count) {
        // Zero and negative counts fail along with null.
        return (count != null) && (count > 0);
    }

    boolean isValidIssuedTime(Long issuedTime) {
        if (issuedTime == null) {
            return false;
        }
        // The value is read as epoch seconds; an issue time equal to the current millisecond
        // already fails.
        long issuedTimeMillis = Instant.ofEpochSecond(issuedTime).toEpochMilli();
        return issuedTimeMillis < clock.millis();
    }

    boolean isValidUpdateValidThru(Long updateValidThru) {
        // Requires only a positive number; whether it is past is decided by
        // isExpiredUpdateValidThru.
        return (updateValidThru != null) && (updateValidThru > 0);
    }

    /**
     * Returns true while the epoch-second timestamp is still after the current time, so it is true
     * for a certificate that has not expired; null gives false.
     */
    boolean isExpiredUpdateValidThru(Long updateValidThru) {
        if (updateValidThru == null) {
            return false;
        }
        long updateValidThruMillis = Instant.ofEpochSecond(updateValidThru).toEpochMilli();
        return updateValidThruMillis > clock.millis();
    }

    private boolean checkDefinitionStructure(LicenseDefinition definition) {
        boolean validCustomerName = isValidCustomerName(definition.getCustomerName());
        boolean validCompanyName = isValidCustomerCompany(definition.getCustomerCompany());
        boolean validWalletKeys = isValidWalletKeys(definition.getWalletKeys());

        // Names are checked only without wallet keys; since isValidCustomerCompany returns true,
        // this reduces to failing when the customer name is missing.
        if (!validWalletKeys) {
            if (!validCustomerName && !validCompanyName) {
                return false;
            }
            if (!validCustomerName) {
                return false;
            }
            if (!validCompanyName) {
                return false;
            }
        }
        if (definition.getLicenseCertificates()
                .stream()
                .noneMatch(this::isValidCertificateStructure)) {
            return false;
        }
        return true;
    }

    /**
     * Compute the threshold until which is the license considered to be okay.
     *
     * @param updateValidThru
     *            max updateValidThru timestamp of all valid certificates in milliseconds
     * @return threshold until which is the license considered to be okay
     */
    private long computeExpireSoonThreshold(long updateValidThru) {
        // Subtracts whole days in UTC; for example 30 days moves the threshold back by
        // 2,592,000,000 ms.
        long threshold = ZonedDateTime.ofInstant(Instant.ofEpochMilli(updateValidThru), ZoneOffset.UTC)
                .minusDays(licenseSettings.getExpireSoonThresholdDays())
                .toInstant()
                .toEpochMilli();
        return threshold;
    }

    /**
     * Correlation ID and licensing schema ID are not part of this check, unlike the listener's
     * certificate check.
     */
    private boolean isValidCertificateStructure(LicenseCertificate certificate) {
        return isValidLicenseId(certificate.getLicenseId()) &&
                isValidIssuedTime(certificate.getIssued()) &&
                isValidUpdateValidThru(certificate.getUpdateValidThru()) &&
                isValidCount(certificate.getCount()) &&
                isValidFeature(certificate.getFeature()) &&
                isValidLicenseFamily(certificate.getLicenseFamily());
    }

}
