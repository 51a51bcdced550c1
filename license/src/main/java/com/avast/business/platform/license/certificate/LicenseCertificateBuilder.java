/*
 * Mutable fluent builder for LicenseCertificate, started by newCertificate with a fixed license id
 * and correlation id. Each setter stores a value in a package-private field and returns the
 * builder for chaining, and the certificate constructor reads those fields directly. build()
 * requires product, feature name, issued time, expiration and family, whereas buildParsed()
 * applies no checks. expiresInDays works from the issue instant, so issuedOn must be called before
 * it.
 */
package com.avast.business.platform.license.certificate;

import com.avast.business.platform.license.file.ProductFeatureName;
import com.avast.business.platform.license.file.ProductLicenseFamily;
import com.avast.business.platform.license.model.LicenseProduct;
import com.avast.business.platform.license.model.LicenseType;
import com.avast.business.platform.license.parser.FeatureWithValidity;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class LicenseCertificateBuilder {
    /**
     * Two minutes, or 120 seconds: the offset from issue used as the expiration when expiresInDays
     * receives zero.
     */
    private final long EXPIRED_LICENSE_DELAY_SECONDS = TimeUnit.MINUTES.toSeconds(2L);

    public static LicenseCertificateBuilder newCertificate(String paLicenseId, String paCorrelationId) {
        return new LicenseCertificateBuilder(paLicenseId, paCorrelationId);
    }

    LicenseProduct licenseProduct;
    ProductFeatureName featureName;
    /**
     * Count defaults to 1 when ofCount is never called.
     */
    Long count = 1L;
    Long issuedInSeconds;
    Long expirationInSeconds;
    LicenseType licenseType;

    final String licenseId;
    final String correlationId;
    ProductLicenseFamily licenseFamily;
    /**
     * Defaults to an empty list so certificates built without withFeatures still hold a non-null
     * feature list.
     */
    List<FeatureWithValidity> licenseFeatures = new LinkedList<>();
    boolean reseller;
    String licensingSchemaId;

    private LicenseCertificateBuilder(String paLicenseId, String paCorrelationId) {
        licenseId = paLicenseId;
        correlationId = paCorrelationId;
    }

    // builder methods

    public LicenseCertificateBuilder ofCount(long paCount) {
        this.count = paCount;
        return this;
    }

    public LicenseCertificateBuilder ofLicenseProduct(LicenseProduct licenseProduct) {
        this.licenseProduct = licenseProduct;
        return this;
    }

    public LicenseCertificateBuilder ofFeatureName(ProductFeatureName paFeature) {
        this.featureName = paFeature;
        return this;
    }

    public LicenseCertificateBuilder ofType(LicenseType type) {
        this.licenseType = type;
        return this;
    }

    /**
     * The issue Instant is kept alongside the seconds value because expiresInDays needs it as the
     * base for day arithmetic.
     */
    private Instant issuedAsDateTime;

    public LicenseCertificateBuilder issuedOn(Instant paDate) {
        this.issuedAsDateTime = paDate;
        this.issuedInSeconds = issuedAsDateTime.getEpochSecond();
        return this;
    }

    /**
     * Expiration is the issue instant plus the given days, so 30 days from issue instant T gives T
     * + 2,592,000 seconds. Zero days becomes T + 120 seconds instead of T itself. Without a prior
     * issuedOn this throws IllegalStateException.
     */
    public LicenseCertificateBuilder expiresInDays(int paDays) {
        if (issuedAsDateTime == null) {
            throw new IllegalStateException("Invoke issuedNow() or issuedOn() first before expiresInDays()");
        }

        Instant expirationDate = issuedAsDateTime.plus(paDays, ChronoUnit.DAYS);

        if (paDays == 0) {
            expirationDate = issuedAsDateTime.plus(EXPIRED_LICENSE_DELAY_SECONDS, ChronoUnit.SECONDS);
        }

        this.expirationInSeconds = expirationDate.getEpochSecond();
        return this;
    }

    /**
     * Sets the expiration directly without needing issuedOn. Whichever of expiresOn or
     * expiresInDays is called last wins.
     */
    public LicenseCertificateBuilder expiresOn(Instant paDate) {

        this.expirationInSeconds = paDate.getEpochSecond();
        return this;
    }

    public LicenseCertificateBuilder inLicenseFamily(ProductLicenseFamily paFamilyName) {
        this.licenseFamily = paFamilyName;
        return this;
    }

    public LicenseCertificateBuilder ofReseller(boolean paReseller) {
        this.reseller = paReseller;
        return this;
    }

    public LicenseCertificateBuilder withLicensingSchemaId(String paLicensingSchemaId) {
        this.licensingSchemaId = paLicensingSchemaId;
        return this;
    }

    public LicenseCertificateBuilder withFeatures(Collection<FeatureWithValidity> paFeatures) {
        // Copies the argument into a new ArrayList, so later changes to the caller's collection do
        // not reach the certificate. A null collection throws NullPointerException.
        this.licenseFeatures = new ArrayList<>(paFeatures);
        return this;
    }

    public LicenseCertificate build() {
        checkAllInserted();
        return new LicenseCertificate(this);
    }

    /**
     * Builds without checks, so any field may be null except count, issued and expiration, whose
     * null values fail on unboxing in the constructor.
     */
    public LicenseCertificate buildParsed() {
        return new LicenseCertificate(this);
    }

    /**
     * Fields are checked in this order and only the first missing one is reported. License type,
     * schema id, reseller flag and features are not checked.
     */
    private void checkAllInserted() {
        if (licenseProduct == null) {
            throw new IllegalStateException("LicenseProduct not inserted");
        }

        if (featureName == null) {
            throw new IllegalStateException("Feature name not inserted");
        }

        if (issuedInSeconds == null) {
            throw new IllegalStateException("Issued time not inserted");
        }

        if (expirationInSeconds == null) {
            throw new IllegalStateException("Expiration date not inserted");
        }

        if (licenseFamily == null) {
            throw new IllegalStateException("License family is not inserted");
        }
    }
}
