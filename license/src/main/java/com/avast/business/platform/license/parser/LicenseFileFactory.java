/*
 * Builds a license definition and a signature from parser callbacks. Each onCertificateStart
 * overwrites the per-certificate fields and clears the feature list, onCertificateFeature adds
 * supported features, and onCertificateEnd turns those fields into a certificate. Sections that
 * the validation metadata rejects are ignored by all three callbacks. After parsing, getLicense
 * and getSignature read the state built up here.
 */
package com.avast.business.platform.license.parser;

import com.avast.business.branding.Brand;
import com.avast.business.platform.license.certificate.LicenseCertificate;
import com.avast.business.platform.license.certificate.LicenseCertificateBuilder;
import com.avast.business.platform.license.file.BCLicenseFeature;
import com.avast.business.platform.license.file.CompanyOrigin;
import com.avast.business.platform.license.file.ProductFeatureName;
import com.avast.business.platform.license.file.ProductLicenseFamily;
import com.avast.business.platform.license.model.LicenseDefinition;
import com.avast.business.platform.license.model.LicenseProduct;
import com.avast.business.platform.license.model.LicenseSignature;
import com.avast.business.platform.license.model.LicenseType;
import com.avast.business.platform.license.validator.model.LicenseFileValidationMetadata;
import com.google.protobuf.ByteString;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LicenseFileFactory implements LicenseFileParserListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(LicenseFileFactory.class);

    /**
     * Every reported signature line, kept in callback order.
     */
    private final List<String>                            signatures     = new ArrayList<>();

    /**
     * Content from the latest signature callback; with attached signatures every call carries the
     * same value.
     */
    private ByteString                                    strippedContent;

    private String                                        customerName;

    private String                                        customerNumber;

    private String                                        companyName;

    private String                                        walletKeys;

    private final Collection<LicenseCertificate>          certificates   = new ArrayList<>();

    private String                                        licenseId;

    private String                                        correlationId;

    private Instant                                       issuesDate;

    private Instant                                       updateValidThruDate;

    private Long                                          count;

    private ProductLicenseFamily                          family;

    private ProductFeatureName                            feature;

    private LicenseType                                   licenseType;

    private String                                        licensingSchemaId;
    /**
     * Overwritten by each accepted certificate, so getLicense carries the origin of the last
     * accepted one.
     */
    private CompanyOrigin                                 origin;

    /**
     * Features of the certificate being built; cleared at each accepted start.
     */
    private final Collection<FeatureWithValidity>         features       = new ArrayList<>();

    private final LicenseFileValidationMetadata           validationMetadata;

    public LicenseFileFactory(LicenseFileValidationMetadata validationMetadata) {
        this.validationMetadata = validationMetadata;
    }

    @Override
    public void onSignature(String signature, ByteString strippedContent) {
        signatures.add(signature);
        this.strippedContent = strippedContent;
    }

    @Override
    public void onLicenseStart(String customerName, String customerNumber, String company, String walletKeys) {
        this.customerName = customerName;
        this.customerNumber = customerNumber;
        this.companyName = company;
        this.walletKeys = walletKeys;
    }

    @Override
    public void onLicenseEnd() {
    }

    @Override
    public void onCertificateStart(
            String section,
            String licenseId,
            String correlationId,
            Long issuedDate,
            Long updateValidThru,
            Long count,
            String feature,
            String licenseFamily,
            LicenseType licenseType,
            String licensingSchemaId,
            String licenseOrigin
    ) {
        // A rejected section leaves the current fields untouched, and its feature and end
        // callbacks are skipped by the same check.
        if (!validationMetadata.isSectionValidOrExpired(section)) {
            return;
        }

        this.licenseId = licenseId;
        this.correlationId = correlationId;

        // Both values are taken as seconds since the Unix epoch.
        issuesDate = Instant.ofEpochSecond(issuedDate);
        updateValidThruDate = Instant.ofEpochSecond(updateValidThru);

        this.feature = new ProductFeatureName(feature);
        // A missing family stays null, while the feature name is always wrapped.
        this.family = licenseFamily == null ? null : new ProductLicenseFamily(licenseFamily);
        this.licenseType = licenseType;
        this.count = count;
        this.features.clear();
        this.licensingSchemaId = licensingSchemaId;
        this.origin = CompanyOrigin.fromString(licenseOrigin);
    }

    @Override
    public void onCertificateFeature(String section, String featureName, Instant validUntil) {
        if (!validationMetadata.isSectionValidOrExpired(section)) {
            return;
        }

        // Feature names that BCLicenseFeature does not support are dropped without notice.
        if (BCLicenseFeature.isSupportedFeature(featureName)) {
            features.add(new FeatureWithValidity(BCLicenseFeature.fromLicenseName(featureName), validUntil));
        }
    }

    @Override
    public void onCertificateEnd(String section) {
        if (!validationMetadata.isSectionValidOrExpired(section)) {
            return;
        }

        // Built from the fields set by this section's start and feature callbacks.
        certificates.add(getCertificate());
    }

    private LicenseCertificate getCertificate() {
        // The brand comes from the certificate's feature name; getProduct then maps the schema id
        // within that brand and throws IllegalArgumentException when no key matches.
        LicenseProduct licenseProduct = LicensingSchemaIds.getProduct(feature.isAvg() ? Brand.AVG : Brand.AVAST, licensingSchemaId);
        boolean isFromReseller = LicensingSchemaIds.isLicensingSchemaIdFromReseller(licensingSchemaId);

        return LicenseCertificateBuilder.newCertificate(licenseId, correlationId)
                .issuedOn(issuesDate)
                .expiresOn(updateValidThruDate)
                .ofCount(count)
                .ofFeatureName(feature)
                .inLicenseFamily(family)
                .withFeatures(features)
                .ofType(licenseType)
                .ofLicenseProduct(licenseProduct)
                .ofReseller(isFromReseller)
                .withLicensingSchemaId(licensingSchemaId)
                .buildParsed();
    }

    /**
     * Call once parsing is done; certificates keep the order of their accepted onCertificateEnd
     * calls.
     */
    public LicenseDefinition getLicense() {
        return new LicenseDefinition(customerName, customerNumber, companyName, walletKeys, origin,
                certificates);
    }

    /**
     * Combines all collected signature lines with the latest stripped content.
     */
    public LicenseSignature getSignature() {
        return new LicenseSignature(signatures, strippedContent);
    }
}
