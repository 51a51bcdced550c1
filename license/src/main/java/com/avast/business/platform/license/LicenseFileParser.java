/*
 * Turns raw license file bytes into license definitions, per-certificate product licenses and
 * validation results. Both parseFile and validate run LicenseFileContentParser over the same bytes
 * twice. The first pass uses a LicenseFileValidator that collects messages and validation
 * metadata. The second pass uses a LicenseFileFactory built from that metadata, which assembles
 * the LicenseDefinition. toProductLicenses builds on parseFile, and each call creates its own
 * parser, validator and factory, so the injected LicenseValidator is the only state shared between
 * calls.
 */
package com.avast.business.platform.license;

import com.avast.business.assertion.ArgumentAssertion;
import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.platform.license.certificate.LicenseCertificate;
import com.avast.business.platform.license.model.LicenseDefinition;
import com.avast.business.platform.license.model.LicenseFileContent;
import com.avast.business.platform.license.model.LicenseFileStatus;
import com.avast.business.platform.license.model.LicenseProduct;
import com.avast.business.platform.license.model.LicenseType;
import com.avast.business.platform.license.model.ProductLicense;
import com.avast.business.platform.license.model.ProductLicenseData;
import com.avast.business.platform.license.parser.LicenseFileContentParser;
import com.avast.business.platform.license.parser.LicenseFileFactory;
import com.avast.business.platform.license.validator.LicenseFileValidator;
import com.avast.business.platform.license.validator.LicenseValidator;
import com.avast.business.platform.license.validator.model.LicenseFileValidationMetadata;
import com.avast.business.platform.license.validator.model.ValidationResult;
import com.google.protobuf.ByteString;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import lombok.extern.slf4j.Slf4j;

import org.ini4j.InvalidFileFormatException;

@Named
@Slf4j
public class LicenseFileParser {

    private final LicenseValidator licenseValidator;

    @Inject
    public LicenseFileParser(LicenseValidator licenseValidator) {
        this.licenseValidator = licenseValidator;
    }

    /**
     * Returns empty only when validation reported failures and the metadata is neither valid nor
     * expired. A failed validation whose metadata is valid-or-expired is logged and still goes on
     * to build a definition. An IOException is rethrown wrapped in BusinessConsoleException.
     */
    public Optional<LicenseDefinition> parseFile(ByteString fileContent) {
        LicenseFileContentParser licenseFileContentParser = new LicenseFileContentParser();
        LicenseFileValidator licenseFileValidator = new LicenseFileValidator(licenseValidator);
        try {
            licenseFileContentParser.parse(fileContent, licenseFileValidator);
            LicenseFileValidationMetadata validationMetadata = licenseFileValidator.getValidationMetadata();

            List<String> errors;
            if (!licenseFileValidator.isSuccess()) {
                errors = licenseFileValidator.getMessages();
                log.warn("License parsing errors: [{}]", errors);
                // For example, an expired license that fails validation is still parsed and
                // returned, whereas corrupted content yields empty.
                if (!validationMetadata.isValidOrExpired()) {
                    return Optional.empty();
                }
            }

            // The factory needs the metadata from the first pass, so the validation pass must
            // finish before the second parse over the same bytes.
            LicenseFileFactory licenseFileFactory = new LicenseFileFactory(validationMetadata);
            licenseFileContentParser.parse(fileContent, licenseFileFactory);
            LicenseDefinition licenseDefinition = licenseFileFactory.getLicense();
            return Optional.of(licenseDefinition);
        } catch (IOException e) {
            throw new BusinessConsoleException("Error when parsing license file", e);
        }
    }

    /**
     * When parseFile yields nothing, this returns noLicenses(). Otherwise it produces one
     * ProductLicense per certificate, in the certificate collection's iteration order, and passes
     * the same asOfDate to each.
     */
    public ProductLicenseData toProductLicenses(LicenseFileContent licenseFileContent, Instant asOfDate) {
        Optional<LicenseDefinition> licenseDefinition = parseFile(licenseFileContent.getBytes());

        if (!licenseDefinition.isPresent()) {
            return ProductLicenseData.noLicenses();
        }

        LicenseDefinition definition = licenseDefinition.get();

        Collection<LicenseCertificate> certificates = definition.getLicenseCertificates();
        Collection<ProductLicense> licenses = certificates.stream().map(certificate -> license(certificate, asOfDate)).collect(Collectors.toList());
        return new ProductLicenseData(licenses, licenseFileContent);
    }

    private ProductLicense license(LicenseCertificate certificate, Instant asOfDate) {
        String schemaId = certificate.getLicensingSchemaId();
        String id = certificate.getLicenseId();
        LicenseProduct licenseProduct = certificate.getLicenseProduct();
        // The certificate's long count is narrowed to an int seat count.
        int seats = (int) certificate.getCount();
        // The certificate stores issued time as epoch seconds and turns it into an Instant.
        // Expiration is passed as epoch milliseconds, so an expiration of 1,000 seconds arrives as
        // 1,000,000.
        Instant issued = Instant.ofEpochSecond(certificate.getIssued());
        long expiration = certificate.getUpdateValidThruMillis();
        LicenseType licenseType = certificate.getLicenseType();
        // Only the AV_DEMO license type is treated as a trial.
        boolean isTrial = (licenseType == LicenseType.AV_DEMO);
        boolean fromReseller = certificate.isFromReseller();
        return new ProductLicense(id, licenseProduct, seats, issued, expiration, isTrial, fromReseller, asOfDate, schemaId, certificate.getFeaturesWithValidity());
    }

    /**
     * Unlike parseFile, any validator failure returns a failure result whose status comes from the
     * validation metadata, even for an expired license. Only a clean validation builds the
     * definition, and its status then comes from licenseValidator.expirationStatus. companyId is
     * only checked here, never used further.
     */
    public ValidationResult validate(ByteString companyId, ByteString data) {
        ArgumentAssertion.mustNotBeNullOrEmpty(companyId, "Company id");
        ArgumentAssertion.mustNotBeNull(data, "License file input stream");

        try {
            LicenseFileContentParser licenseFileContentParser = new LicenseFileContentParser();
            LicenseFileValidator licenseFileValidator = new LicenseFileValidator(licenseValidator);
            licenseFileContentParser.parse(data, licenseFileValidator);
            if (!licenseFileValidator.isSuccess()) {
                return ValidationResult.create()
                        .withStatus(LicenseFileStatus.fromValidationMetadata(licenseFileValidator.getValidationMetadata()))
                        .hasFailure(licenseFileValidator.getMessages())
                        .result();
            }

            LicenseFileFactory licenseFileFactory = new LicenseFileFactory(licenseFileValidator.getValidationMetadata());
            licenseFileContentParser.parse(data, licenseFileFactory);
            LicenseDefinition licenseDefinition = licenseFileFactory.getLicense();
            LicenseFileStatus status = licenseValidator.expirationStatus(licenseDefinition);
            return ValidationResult
                    .create()
                    .withStatus(status)
                    .withExtract(licenseDefinition)
                    .hasSuccess()
                    .result();
        } catch (IOException | BusinessConsoleException | IllegalArgumentException e) {
            // IOException, BusinessConsoleException and IllegalArgumentException each become a
            // CORRUPTED result with one message. ini4j's InvalidFileFormatException gets a fixed
            // text instead of its own message. Other runtime exceptions propagate.
            var errorMessages = new ArrayList<String>();
            if (e instanceof InvalidFileFormatException) {
                errorMessages.add("An error occurred during validation: Invalid file format.");
            } else {
                errorMessages.add("An error occurred during validation: " + e.getMessage());
            }
            return ValidationResult.create()
                    .withStatus(LicenseFileStatus.CORRUPTED)
                    .hasFailure(errorMessages)
                    .result();
        }
    }
}
