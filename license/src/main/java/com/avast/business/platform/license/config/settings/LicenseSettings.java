/*
 * Holds the license settings that Spring Boot binds from properties under the "product.license"
 * prefix. Each field initializer is the value used when its property is absent. Because of
 * @Validated, the binder checks the @Min constraint when the bean is created. Settings are read
 * through the getters. Static licensing entries are bound into the nested StaticLicensing type,
 * which turns the origin text into a CompanyOrigin.
 */
package com.avast.business.platform.license.config.settings;

import com.avast.business.branding.Brand;
import com.avast.business.platform.license.file.CompanyOrigin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.validation.constraints.Min;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.validation.annotation.Validated;

@Named
@ConfigurationProperties(prefix = "product.license")
@Validated
public class LicenseSettings {

    private int installationLicenseValidityDays = 30;     // 1 month
    private int licenseValidityDays = 365;                // 1 year
    private int renewalDaysBeforeExpiration = 20;         // 20 days before the expiration date
    private int expireSoonThresholdDays = 14;
    private Brand defaultBrand = Brand.AVAST;
    private String productFeatureNameAvg = "AV_AVG_BUSINESS";
    private String installationLicensingSchemaId = "smb-bms";
    private boolean licenseCacheEnabledForInstallation = true;
    private int licenseCacheExpireAfterWriteHours = 24;
    private int signedLicenseCacheMaxSize = 10_000;
    private int storedLicenseCheckIntervalMinutes = 5;
    private List<StaticLicensing> staticLicensing = new ArrayList<>();
    /**
     * 30 minutes, converted here to 1,800,000 ms.
     */
    private long lastLicenseUpdatedGranularityMillis = TimeUnit.MINUTES.toMillis(30);
    /**
     * Five days is 432,000,000 ms, which fits in an int; values above about 24.8 days do not fit
     * this int type.
     */
    private int licenseUpdateThresholdMillis = 5 * 24 * 60 * 60 * 1000;
    private boolean validateLicensingSchemaId = true;
    private boolean cacheLicenseFile = true;
    @Min(1)
    private int trialSeats;
    /**
     * There is no setter for this map, so the binder fills the map returned by the getter rather
     * than replacing it.
     */
    private Map<String, String> firstPurchaseCampaigns = new HashMap<>();

    public boolean isCacheLicenseFile() {
        return cacheLicenseFile;
    }

    public void setCacheLicenseFile(boolean cacheLicenseFile) {
        this.cacheLicenseFile = cacheLicenseFile;
    }

    public int getInstallationLicenseValidityDays() {
        return installationLicenseValidityDays;
    }

    public void setInstallationLicenseValidityDays(int installationLicenseValidityDays) {
        this.installationLicenseValidityDays = installationLicenseValidityDays;
    }

    public int getLicenseValidityDays() {
        return licenseValidityDays;
    }

    public void setLicenseValidityDays(int licenseValidityDays) {
        this.licenseValidityDays = licenseValidityDays;
    }

    public int getRenewalDaysBeforeExpiration() {
        return renewalDaysBeforeExpiration;
    }

    public void setRenewalDaysBeforeExpiration(int renewalDaysBeforeExpiration) {
        this.renewalDaysBeforeExpiration = renewalDaysBeforeExpiration;
    }

    public int getExpireSoonThresholdDays() {
        return expireSoonThresholdDays;
    }

    public void setExpireSoonThresholdDays(int expireSoonThresholdDays) {
        this.expireSoonThresholdDays = expireSoonThresholdDays;
    }

    public Brand getDefaultBrand() {
        return defaultBrand;
    }

    public void setDefaultBrand(Brand defaultBrand) {
        this.defaultBrand = defaultBrand;
    }

    public String getProductFeatureNameAvg() {
        return productFeatureNameAvg;
    }

    public void setProductFeatureNameAvg(String productFeatureNameAvg) {
        this.productFeatureNameAvg = productFeatureNameAvg;
    }

    public boolean isLicenseCacheEnabledForInstallation() {
        return licenseCacheEnabledForInstallation;
    }

    public void setLicenseCacheEnabledForInstallation(
            boolean licenseCacheEnabledForInstallation) {
        this.licenseCacheEnabledForInstallation = licenseCacheEnabledForInstallation;
    }

    public int getLicenseCacheExpireAfterWriteHours() {
        return licenseCacheExpireAfterWriteHours;
    }

    public void setLicenseCacheExpireAfterWriteHours(int licenseCacheExpireAfterWriteHours) {
        this.licenseCacheExpireAfterWriteHours = licenseCacheExpireAfterWriteHours;
    }

    public int getStoredLicenseCheckIntervalMinutes() {
        return storedLicenseCheckIntervalMinutes;
    }

    public void setStoredLicenseCheckIntervalMinutes(int storedLicenseCheckIntervalMinutes) {
        this.storedLicenseCheckIntervalMinutes = storedLicenseCheckIntervalMinutes;
    }

    public String getInstallationLicensingSchemaId() {
        return installationLicensingSchemaId;
    }

    public void setInstallationLicensingSchemaId(String installationLicensingSchemaId) {
        this.installationLicensingSchemaId = installationLicensingSchemaId;
    }

    /**
     * Returns the live list, so callers share and can change the bound entries.
     */
    public List<StaticLicensing> getStaticLicensing() {
        return staticLicensing;
    }

    public void setStaticLicensing(List<StaticLicensing> staticLicensing) {
        this.staticLicensing = staticLicensing;
    }

    public int getSignedLicenseCacheMaxSize() {
        return signedLicenseCacheMaxSize;
    }

    public void setSignedLicenseCacheMaxSize(int signedLicenseCacheMaxSize) {
        this.signedLicenseCacheMaxSize = signedLicenseCacheMaxSize;
    }

    public boolean isValidateLicensingSchemaId() {
        return validateLicensingSchemaId;
    }

    public void setValidateLicensingSchemaId(boolean validateLicensingSchemaId) {
        this.validateLicensingSchemaId = validateLicensingSchemaId;
    }

    public int getLicenseUpdateThresholdMillis() {
        return licenseUpdateThresholdMillis;
    }

    public void setLicenseUpdateThresholdMillis(int licenseUpdateThresholdMillis) {
        this.licenseUpdateThresholdMillis = licenseUpdateThresholdMillis;
    }

    public long getLastLicenseUpdatedGranularityMillis() {
        return lastLicenseUpdatedGranularityMillis;
    }

    public void setLastLicenseUpdatedGranularityMillis(long lastLicenseUpdatedGranularityMillis) {
        this.lastLicenseUpdatedGranularityMillis = lastLicenseUpdatedGranularityMillis;
    }

    public int getTrialSeats() {
        return trialSeats;
    }

    public void setTrialSeats(int trialSeats) {
        this.trialSeats = trialSeats;
    }

    /**
     * Returns the live map; changes by callers are seen by every other reader of this bean.
     */
    public Map<String, String> getFirstPurchaseCampaigns() {
        return firstPurchaseCampaigns;
    }

    /**
     * Each entry binds one indexed item of the static-licensing list property and pairs a company
     * origin with a wallet key string.
     */
    public static class StaticLicensing {

        private CompanyOrigin origin;
        private String walletKey;

        public CompanyOrigin getOrigin() {
            return origin;
        }

        /**
         * Takes the text form so configuration can use the display names "AvastBusiness",
         * "CloudCare" or "ManagedWorkplace". The match is exact and case-sensitive, and an
         * unmatched or absent name leaves origin null without an error.
         */
        public void setOrigin(String origin) {
            this.origin = CompanyOrigin.fromString(origin);
        }

        public String getWalletKey() {
            return walletKey;
        }

        public void setWalletKey(String walletKey) {
            this.walletKey = walletKey;
        }

    }
}
