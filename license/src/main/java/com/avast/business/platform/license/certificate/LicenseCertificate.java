/*
 * Immutable license certificate whose fields are taken from a LicenseCertificateBuilder through a
 * package-private constructor, so instances come from that builder. Issued and expiration times
 * are stored as epoch seconds and exposed as raw seconds, as epoch milliseconds, or as
 * GMT-formatted strings through one shared formatter. Features are held with their validity, and a
 * plain feature list is projected from them on demand. equals and hashCode cover the same twelve
 * fields, while toString prints only a subset of them.
 */
package com.avast.business.platform.license.certificate;

import com.avast.business.platform.license.file.BCLicenseFeature;
import com.avast.business.platform.license.file.ProductFeatureName;
import com.avast.business.platform.license.file.ProductLicenseFamily;
import com.avast.business.platform.license.model.LicenseProduct;
import com.avast.business.platform.license.model.LicenseType;
import com.avast.business.platform.license.parser.FeatureWithValidity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import one.util.streamex.StreamEx;

public final class LicenseCertificate {

    /**
     * The pattern renders the abbreviated month, two-digit day, four-digit year, 12-hour time with
     * an AM/PM marker, and the zone name. The formatter is a single static instance shared by
     * every certificate.
     */
    private static final DateFormat DATE_TIME_FORMATTER = new SimpleDateFormat("MMM dd yyyy, hh:mm aa zzz");
    static {
        // Setting GMT once in the static initializer makes formatted times independent of the JVM
        // default zone.
        DATE_TIME_FORMATTER.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private final LicenseProduct licenseProduct;
    private final ProductFeatureName feature;
    private final long issued;
    private final long expiration;
    private final long count;
    private final String licenseId;
    private final String correlationId;
    private final ProductLicenseFamily licenseFamily;
    private final LicenseType licenseType;
    private final List<FeatureWithValidity> featuresWithValidity;
    private final boolean fromReseller;
    private final String licensingSchemaId;

    /**
     * The builder's count, issued and expiration fields are boxed Longs, so unboxing a null one
     * here throws NullPointerException. That can happen through buildParsed, which skips the
     * builder's checks. The features list reference is taken from the builder without copying.
     */
    LicenseCertificate(LicenseCertificateBuilder paBuilder) {
        this.licenseProduct = paBuilder.licenseProduct;
        this.licenseType = paBuilder.licenseType;
        this.feature = paBuilder.featureName;
        this.issued = paBuilder.issuedInSeconds;
        this.expiration = paBuilder.expirationInSeconds;
        this.count = paBuilder.count;
        this.licenseId = paBuilder.licenseId;
        this.correlationId = paBuilder.correlationId;
        this.licenseFamily = paBuilder.licenseFamily;
        this.featuresWithValidity = paBuilder.licenseFeatures;
        this.fromReseller = paBuilder.reseller;
        this.licensingSchemaId = paBuilder.licensingSchemaId;
    }

    public ProductFeatureName getFeature() {
        return feature;
    }

    public long getIssued() {
        return issued;
    }

    /**
     * Converts seconds to milliseconds, so an issued value of 60 seconds gives 60,000.
     */
    public long getIssuedMillis() {
        return Instant.ofEpochSecond(issued).toEpochMilli();
    }

    public String getIssuedAsFormattedString() {
        return formatSeconds(issued);
    }

    public long getUpdateValidThru() {
        return expiration;
    }

    public long getUpdateValidThruMillis() {
        return Instant.ofEpochSecond(expiration).toEpochMilli();
    }

    public String getUpdateValidThruAsFormattedString() {
        return formatSeconds(expiration);
    }

    private String formatSeconds(long seconds) {
        // Multiplies by 1000L in long arithmetic before building the Date, which makes it the same
        // millisecond value as the *Millis getters.
        return DATE_TIME_FORMATTER.format(new Date(seconds * 1000L));
    }

    public LicenseType getLicenseType() {
        return licenseType;
    }

    public long getCount() {
        return count;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public String getLicensingSchemaId() {
        return licensingSchemaId;
    }

    public ProductLicenseFamily getLicenseFamily() {
        return licenseFamily;
    }

    /**
     * Drops the validity part and keeps only each feature, in the same order, as a new list on
     * each call.
     */
    public List<BCLicenseFeature> getLicenseFeatures() {
        return StreamEx.of(featuresWithValidity).map(FeatureWithValidity::getFeature).toList();
    }

    public List<FeatureWithValidity> getFeaturesWithValidity() {
        return featuresWithValidity;
    }

    public LicenseProduct getLicenseProduct() {
        return licenseProduct;
    }

    public boolean isFromReseller() {
        return fromReseller;
    }

    @Override
    public String toString() {
        // licenseProduct, licenseType and licensingSchemaId are not included in this text.
        String newLine = "\n";
        StringBuilder sb = new StringBuilder();
        sb.append("**LicenseCertificate:").append(newLine);
        sb.append("feature: ").append(feature).append(newLine);
        sb.append("issuedInSeconds: ").append(issued).append(newLine);
        sb.append("expirationInSeconds: ").append(expiration).append(newLine);
        sb.append("count: ").append(count).append(newLine);
        sb.append("licenseId: ").append(licenseId).append(newLine);
        sb.append("correlationId: ").append(correlationId).append(newLine);
        sb.append("licenseFamily: ").append(licenseFamily).append(newLine);
        sb.append("fromReseller: ").append(fromReseller).append(newLine);
        sb.append("featuresWithValidity: ").append(Arrays.toString(featuresWithValidity.toArray())).append(newLine);
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LicenseCertificate that = (LicenseCertificate) o;
        // All twelve fields are compared here. hashCode hashes the same twelve fields, so equal
        // certificates always share a hash.
        return issued == that.issued
                && expiration == that.expiration
                && count == that.count
                && fromReseller == that.fromReseller
                && Objects.equals(licenseProduct, that.licenseProduct)
                && Objects.equals(feature, that.feature)
                && Objects.equals(licenseId, that.licenseId)
                && Objects.equals(correlationId, that.correlationId)
                && Objects.equals(licenseFamily, that.licenseFamily)
                && Objects.equals(licenseType, that.licenseType)
                && Objects.equals(featuresWithValidity, that.featuresWithValidity)
                && Objects.equals(licensingSchemaId, that.licensingSchemaId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(licenseProduct, feature, issued, expiration, count, licenseId, correlationId,
                licenseFamily, licenseType, featuresWithValidity, fromReseller, licensingSchemaId);
    }
}
