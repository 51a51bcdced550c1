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

    public int getRefreshPeriodInMinutes() {
        return refreshPeriodInMinutes;
    }

    public void setRefreshPeriodInMinutes(int refreshPeriodInMinutes) {
        this.refreshPeriodInMinutes = refreshPeriodInMinutes;
    }
}
