/*
 * Checks LicenseFileParser and LicenseValidator against license file text built in memory. A file
 * is parsed into a LicenseDefinition and validated to a LicenseFileStatus with error messages. It
 * is also turned into ProductLicense objects with seats, product, trial and reseller flags, and
 * features. The validator's clock is fixed at NOW, so expiry depends only on the Duration given to
 * file(). The parser is built around that same validator. The last test checks the feature and
 * licensing schema lookups on their own.
 */
package com.avast.business.platform.license;

import static org.assertj.core.api.Assertions.assertThat;

import com.avast.business.platform.license.config.settings.LicenseSettings;
import com.avast.business.platform.license.file.BCLicenseFeature;
import com.avast.business.platform.license.file.CompanyOrigin;
import com.avast.business.platform.license.model.LicenseDefinition;
import com.avast.business.platform.license.model.LicenseFileContent;
import com.avast.business.platform.license.model.LicenseFileStatus;
import com.avast.business.platform.license.model.LicenseProduct;
import com.avast.business.platform.license.model.ProductLicense;
import com.avast.business.platform.license.parser.LicensingSchemaIds;
import com.avast.business.platform.license.validator.LicenseValidator;
import com.avast.business.platform.license.validator.model.ValidationResult;
import com.avast.business.branding.Brand;
import com.google.protobuf.ByteString;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class LicenseFileTest {

    /**
     * Fixed instant shared by the clock and the file builder; issue and expiry times are all
     * computed from it.
     */
    private static final Instant NOW = Instant.parse("2026-06-01T00:00:00Z");
    /**
     * Company id passed to parser.validate together with the file bytes.
     */
    private static final ByteString COMPANY = ByteString.copyFromUtf8("company");

    private final LicenseSettings settings = new LicenseSettings();
    private final LicenseValidator validator = new LicenseValidator(Clock.fixed(NOW, ZoneOffset.UTC), settings);
    private final LicenseFileParser parser = new LicenseFileParser(validator);

    /**
     * Builds a file with one certificate and one feature. Both expire validFor after NOW, and the
     * certificate is issued 30 days before NOW. A null customerName drops the CustomerName line,
     * and signed=false drops the Signature section. This lets the tests make incomplete or
     * unsigned files from the same template.
     */
    private static String file(Duration validFor, String schemaId, int licenseType, boolean signed, String customerName) {
        // Epoch seconds, as the file stores them; a negative Duration gives a time that has
        // already passed.
        long validThru = NOW.plus(validFor).getEpochSecond();
        return "[Certificates]\n"
                + (customerName == null ? "" : "CustomerName=" + customerName + "\n")
                + "CustomerNumber=42\nCustomerCompany=Acme Ltd\nCertificateCount=1\n\n"
                + "[Certificate0]\nLicenseId=L-1\nCorrelationIds=C-1\nIssued=" + NOW.minus(Duration.ofDays(30)).getEpochSecond() + "\n"
                + "UpdateValidThru=" + validThru + "\nLicenseCount=10\nFeature=AV_BUSINESS\nLicenseFamily=AvBusiness\n"
                + "LicenseType=" + licenseType + "\nLicensingSchemaId=" + schemaId + "\nLicenseOrigin=CloudCare\n\n"
                + "[Certificate0.Feature0]\nFeature=alc_shl_fil\nUpdateValidThru=" + validThru + "\n"
                + (signed ? "\n[Signature]\nSignature=c2lnbmF0dXJl\n" : "");
    }

    private static ByteString bytes(String text) {
        return ByteString.copyFromUtf8(text);
    }

    @Test
    void aSignedFileIsParsedValidatedAndTurnedIntoLicenses() {
        String text = file(Duration.ofDays(365), "smb-bms", 0, true, "Acme");

        // parseFile returns an Optional, and orElseThrow requires it to be present for this
        // well-formed file.
        LicenseDefinition definition = parser.parseFile(bytes(text)).orElseThrow();
        assertThat(definition.getCustomerName()).isEqualTo("Acme");
        assertThat(definition.getOrigin()).isEqualTo(CompanyOrigin.CLOUD_CARE);
        // The origin value CloudCare is read as CompanyOrigin.CLOUD_CARE. Under default
        // LicenseSettings, the signed one-year file is VALID.
        assertThat(validator.validate(Optional.of(definition))).isEqualTo(LicenseFileStatus.VALID);

        ValidationResult result = parser.validate(COMPANY, bytes(text));
        assertThat(result.isSuccess()).isTrue();
        assertThat(result.getStatus()).isEqualTo(LicenseFileStatus.VALID);

        // Copied into a List so the single license can be taken by index. Schema smb-bms with
        // LicenseType 0 gives EDITION_1, no trial and no reseller. LicenseCount 10 becomes the
        // seats, and the one feature line becomes ALC_SHL_FIL.
        List<ProductLicense> licenses = List.copyOf(parser.toProductLicenses(new LicenseFileContent(bytes(text)), NOW).getLicenses());
        assertThat(licenses).hasSize(1);
        ProductLicense license = licenses.get(0);
        assertThat(license.getSeats()).isEqualTo(10);
        assertThat(license.getLicenseProduct()).isEqualTo(LicenseProduct.EDITION_1);
        assertThat(license.isTrial()).isFalse();
        assertThat(license.isFromReseller()).isFalse();
        assertThat(license.getFeatures()).extracting(feature -> feature.getFeature()).containsExactly(BCLicenseFeature.ALC_SHL_FIL);
    }

    @Test
    void expiryTrialAndResellerFollowTheCertificate() {
        // Five days left is still usable but is reported as EXPIRE_SOON. Five days past is EXPIRED
        // and not a success, with a message naming the certificate's Feature value.
        assertThat(parser.validate(COMPANY, bytes(file(Duration.ofDays(5), "smb-bms", 0, true, "Acme"))).getStatus())
                .isEqualTo(LicenseFileStatus.EXPIRE_SOON);

        ValidationResult expired = parser.validate(COMPANY, bytes(file(Duration.ofDays(-5), "smb-bms", 0, true, "Acme")));
        assertThat(expired.isSuccess()).isFalse();
        assertThat(expired.getStatus()).isEqualTo(LicenseFileStatus.EXPIRED);
        assertThat(expired.getErrorMessages()).contains("Product license 'AV_BUSINESS' has been expired.");
        // Changing only the status through modify leaves the error messages unchanged.
        assertThat(ValidationResult.modify(expired).withStatus(LicenseFileStatus.INVALID).result().getErrorMessages())
                .isEqualTo(expired.getErrorMessages());

        // Schema b2b-bmp with LicenseType 4 turns into a trial from a reseller, with product
        // EDITION_3.
        ProductLicense trial = parser.toProductLicenses(new LicenseFileContent(bytes(file(Duration.ofDays(30), "b2b-bmp", 4, true, "Acme"))), NOW)
                .getLicenses().iterator().next();
        assertThat(trial.isTrial()).isTrue();
        assertThat(trial.isFromReseller()).isTrue();
        assertThat(trial.getLicenseProduct()).isEqualTo(LicenseProduct.EDITION_3);
    }

    @Test
    void unsignedIncompleteAndUnknownFilesAreRefusedWithReasons() {
        // A file without a Signature section is CORRUPTED, with a message about the signature.
        ValidationResult unsigned = parser.validate(COMPANY, bytes(file(Duration.ofDays(365), "smb-bms", 0, false, "Acme")));
        assertThat(unsigned.getStatus()).isEqualTo(LicenseFileStatus.CORRUPTED);
        assertThat(unsigned.getErrorMessages()).contains("The license file signature is not valid.");

        // A missing CustomerName makes validation fail, with a message naming the property.
        ValidationResult noCustomer = parser.validate(COMPANY, bytes(file(Duration.ofDays(365), "smb-bms", 0, true, null)));
        assertThat(noCustomer.isSuccess()).isFalse();
        assertThat(noCustomer.getErrorMessages()).contains("Property 'CustomerName' must be defined and must not be empty.");

        // An unknown schema id is also CORRUPTED, and so is text that cannot be parsed at all.
        ValidationResult unknownSchema = parser.validate(COMPANY, bytes(file(Duration.ofDays(365), "smb-unknown", 0, true, "Acme")));
        assertThat(unknownSchema.getStatus()).isEqualTo(LicenseFileStatus.CORRUPTED);

        assertThat(parser.validate(COMPANY, bytes("not [an ini")).getStatus()).isEqualTo(LicenseFileStatus.CORRUPTED);
    }

    @Test
    void vocabularyOfFeaturesAndSchemas() {
        // Feature sets map to and from numbers. ALC_SHL_FIL with ALC_SHL_WEB gives 10, and 6 gives
        // back ALC_SHL_FIL with ALC_SHL_MAI. A feature is found by its license name, and an
        // unknown name is reported as unsupported.
        assertThat(BCLicenseFeature.asLong(List.of(BCLicenseFeature.ALC_SHL_FIL, BCLicenseFeature.ALC_SHL_WEB))).isEqualTo(10L);
        assertThat(BCLicenseFeature.fromLong(6L)).containsExactlyInAnyOrder(BCLicenseFeature.ALC_SHL_FIL, BCLicenseFeature.ALC_SHL_MAI);
        assertThat(BCLicenseFeature.fromLicenseName("alc_shl_web")).isEqualTo(BCLicenseFeature.ALC_SHL_WEB);
        assertThat(BCLicenseFeature.isSupportedFeature("nothing")).isFalse();

        // The empty string is not a valid schema id. avg-b2b-baw counts as a reseller schema, and
        // for the AVG brand avg-smb-bfw maps to AVG_3.
        assertThat(LicensingSchemaIds.isValidLicensingSchemaId("b2b-bms")).isTrue();
        assertThat(LicensingSchemaIds.isValidLicensingSchemaId("")).isFalse();
        assertThat(LicensingSchemaIds.isLicensingSchemaIdFromReseller("avg-b2b-baw")).isTrue();
        assertThat(LicensingSchemaIds.getProduct(Brand.AVG, "avg-smb-bfw")).isEqualTo(LicenseProduct.AVG_3);
    }
}
