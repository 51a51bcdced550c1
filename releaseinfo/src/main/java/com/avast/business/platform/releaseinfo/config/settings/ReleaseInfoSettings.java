package com.avast.business.platform.releaseinfo.config.settings;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Bound from properties under the release-info prefix, for example
 * release-info.refresh-period-in-minutes.
 */
@Configuration
@ConfigurationProperties(prefix = "release-info")
public class ReleaseInfoSettings {

    /**
     * Defaults to 60 minutes when the property is not set.
     */
    private int refreshPeriodInMinutes = 60;
    /**
     * Where the XML Products feed is read from: a URL (file: works too).
     */
    private String productsUrl;
    /**
     * Where the JSON installer list is read from: a URL (file: works too).
     */
    private String installersUrl;

    public int getRefreshPeriodInMinutes() {
        return refreshPeriodInMinutes;
    }

    public void setRefreshPeriodInMinutes(int refreshPeriodInMinutes) {
        this.refreshPeriodInMinutes = refreshPeriodInMinutes;
    }

    public String getProductsUrl() {
        return productsUrl;
    }

    public void setProductsUrl(String productsUrl) {
        this.productsUrl = productsUrl;
    }

    public String getInstallersUrl() {
        return installersUrl;
    }

    public void setInstallersUrl(String installersUrl) {
        this.installersUrl = installersUrl;
    }
}
