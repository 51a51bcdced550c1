/*
 * Holds the web UI settings that Spring Boot binds from properties under the "web" prefix, with
 * defaults set in the field initializers and replaced through the setters. Nested values go into
 * FusionSettings, which picks a debug or a minified script name, and into a list of
 * RootConfiguration entries, each a path with exclusion patterns. Unlike the other flags, the
 * authentication switches are not bound from properties. They are derived on every call from the
 * active Spring profiles, read through the Environment passed to the constructor.
 */
package com.avast.business.web.ui.config.settings;

import com.avast.business.config.ApplicationProfile;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.core.env.Environment;

/**
 * Configuration class that automatically maps properties with the 'web' prefix.
 */
@Named
@ConfigurationProperties(prefix = "web")
public class WebSettings {
    /**
     * The Environment is kept so that the profile checks read the active profiles at the time they
     * are called rather than at construction.
     */
    @Inject
    public WebSettings(Environment environment) {
        this.environment = environment;
    }

    private final Environment environment;

    private boolean enableJavaScripDebug = false;
    
    private boolean developmentMode = false;

    private boolean cacheStaticContent = false;

    /**
     * A primitive with no initializer, so analytics stays off unless a property turns it on.
     */
    private boolean enableGoogleAnalytics;

    private String googleAnalyticsProfileId;

    /**
     * Default cookie name, used when no property overrides it.
     */
    private String noGoogleAnalyticsTrackingCookie = "noGoogleAnalyticsTracking";

    private boolean enableAnalytics;

    /**
     * No initializer, so this stays null unless some property under the fusion prefix is bound;
     * callers of getFusion must allow for null.
     */
    private FusionSettings fusion;

    private boolean useVersionedWebResources = true;

    private String sandboxBaseDir = null;

    private boolean useFtlClassLoader = true;

    private String ftlTemplateDir = null;

    /**
     * Defaults to 5 seconds.
     */
    private int ftlTemplateUpdateDelaySeconds = 5;

    private String avasticonFontUrl = null;

    private int refreshPeriodSeconds = 60;

    private int daysBeforeExpiringLicense = 30;

    private int daysBeforeExpiringTrialLicense = 7;
    
    /**
     * 31536000 is 365 days times 86400 seconds, so one year by default. It is boxed, so a binding
     * or setter call can leave it null.
     */
    private Integer cacheSeconds = 31536000;

    private boolean salesForceChat = true;

    private boolean enabledCsp = true;

    /**
     * Callers must fill the placeholders: {0} goes into the version query parameter and {1} into
     * lang, and the fragment points at the comparison table.
     */
    private String comparisonTableUrl="/public/?version={0}&lang={1}#comparison-table";
    
    /**
     * Starts as an empty mutable list, so the getter returns an empty list rather than null when
     * nothing is configured.
     */
    private List<RootConfiguration> devContentProviderDirs = Lists.newArrayList();
    
    private String uiSentryDsn;
    
    private String freemarkerTemplatePath = "classpath:/templates/";

    public boolean isEnableJavaScripDebug() {
        return enableJavaScripDebug;
    }

    public void setEnableJavaScripDebug(boolean enableJavaScripDebug) {
        this.enableJavaScripDebug = enableJavaScripDebug;
    }

    public boolean isCacheStaticContent() {
        return cacheStaticContent;
    }

    public void setCacheStaticContent(boolean cacheStaticContent) {
        this.cacheStaticContent = cacheStaticContent;
    }

    public FusionSettings getFusion() {
        return fusion;
    }

    public void setFusion(FusionSettings fusion) {
        this.fusion = fusion;
    }

    public boolean isEnableGoogleAnalytics() {
        return enableGoogleAnalytics;
    }
    
    public void setEnableGoogleAnalytics(boolean enableGoogleAnalytics) {
        this.enableGoogleAnalytics = enableGoogleAnalytics;
    }
    
    public String getGoogleAnalyticsProfileId() {
        return googleAnalyticsProfileId;
    }
    
    public void setGoogleAnalyticsProfileId(String googleAnalyticsProfileId) {
        this.googleAnalyticsProfileId = googleAnalyticsProfileId;
    }

    public String getNoGoogleAnalyticsTrackingCookie() {
        return noGoogleAnalyticsTrackingCookie;
    }

    public void setNoGoogleAnalyticsTrackingCookie(String noGoogleAnalyticsTrackingCookie) {
        this.noGoogleAnalyticsTrackingCookie = noGoogleAnalyticsTrackingCookie;
    }

    public String getSandboxBaseDir() {
        return sandboxBaseDir;
    }

    public void setSandboxBaseDir(String sandboxBaseDir) {
        this.sandboxBaseDir = sandboxBaseDir;
    }

    public boolean useFtlClassLoader() {
        return useFtlClassLoader;
    }

    public void setUseFtlClassLoader(boolean useFtlClassLoader) {
        this.useFtlClassLoader = useFtlClassLoader;
    }

    public int getFtlTemplateUpdateDelaySeconds() {
        return ftlTemplateUpdateDelaySeconds;
    }

    public void setFtlTemplateUpdateDelaySeconds(int ftlTemplateUpdateDelaySeconds) {
        this.ftlTemplateUpdateDelaySeconds = ftlTemplateUpdateDelaySeconds;
    }

    public String getFtlTemplateDir() {
        return ftlTemplateDir;
    }

    public void setFtlTemplateDir(String ftlTemplateDir) {
        this.ftlTemplateDir = ftlTemplateDir;
    }

    public int getDaysBeforeExpiringLicense() {
        return daysBeforeExpiringLicense;
    }

    public int getDaysBeforeExpiringTrialLicense() {
        return daysBeforeExpiringTrialLicense;
    }

    public void setDaysBeforeExpiringLicense(int daysBeforeExpiringLicense) {
        this.daysBeforeExpiringLicense = daysBeforeExpiringLicense;
    }
    public boolean useVersionedWebResources() {
        return useVersionedWebResources;
    }

    public void setUseVersionedWebResources(boolean useVersionedWebResources) {
        this.useVersionedWebResources = useVersionedWebResources;
    }

    public String getComparisonTableUrl() {
        return comparisonTableUrl;
    }

    public void setComparisonTableUrl(String comparisonTableUrl) {
        this.comparisonTableUrl = comparisonTableUrl;
    }

    public boolean isEnableAnalytics() {
        return enableAnalytics;
    }

    public void setEnableAnalytics(boolean enableAnalytics) {
        this.enableAnalytics = enableAnalytics;
    }

    public void setDevContentProviderDirs(List<RootConfiguration> devContentProviderDirs) {
        this.devContentProviderDirs = devContentProviderDirs;
    }
    
    public List<RootConfiguration> getDevContentProviderDirs() {
        return devContentProviderDirs;
    }

    public boolean isDevelopmentMode() {
		return developmentMode;
	}
    
    public void setDevelopmentMode(boolean developmentMode) {
		this.developmentMode = developmentMode;
	}

    public int getRefreshPeriodSeconds() {
        return refreshPeriodSeconds;
    }

    public void setRefreshPeriodSeconds(int refreshPeriodSeconds) {
        this.refreshPeriodSeconds = refreshPeriodSeconds;
    }

    /**
     * Returns the same value as useAvastAccountAuthentication, so tokens are validated exactly
     * when account authentication is in use.
     */
    public boolean validateSecurityToken() {
        return useAvastAccountAuthentication();
    }

    /**
     * True only when neither profile is active. For example, with no active profiles it returns
     * true, and with only OFFLINE active it returns false.
     */
    public boolean useAvastAccountAuthentication() {
        return !isProfileActive(ApplicationProfile.USER_PROVIDER_DEVELOPMENT) && !isProfileActive(ApplicationProfile.OFFLINE);
    }

    /**
     * Exact string match against the active profile names; an empty active set gives false for
     * every name.
     */
    private boolean isProfileActive(String profileName) {
        return Arrays.asList(environment.getActiveProfiles()).contains(profileName);
    }

    public String getAvasticonFontUrl() {
        return avasticonFontUrl;
    }

    public void setAvasticonFontUrl(String avasticonFontUrl) {
        this.avasticonFontUrl = avasticonFontUrl;
    }

    public Integer getCacheSeconds() {
        return cacheSeconds;
    }

    public void setCacheSeconds(Integer cacheSeconds) {
        this.cacheSeconds = cacheSeconds;
    }

    public boolean isSalesForceChat() {
        return salesForceChat;
    }

    public void setSalesForceChat(boolean salesForceChat) {
        this.salesForceChat = salesForceChat;
    }

    public boolean isEnabledCsp() {
        return enabledCsp;
    }

    public void setEnabledCsp(boolean enabledCsp) {
        this.enabledCsp = enabledCsp;
    }

    public String getUiSentryDsn() {
        return uiSentryDsn;
    }
    
    /**
     * Unlike the other setters, this returns the instance so that calls can be chained.
     */
    public WebSettings setUiSentryDsn(String uiSentryDsn) {
        this.uiSentryDsn = uiSentryDsn;
        return this;
    }
    
    public String getFreemarkerTemplatePath() {
        return freemarkerTemplatePath;
    }
    
    public void setFreemarkerTemplatePath(String freemarkerTemplatePath) {
        this.freemarkerTemplatePath = freemarkerTemplatePath;
    }

    public static class FusionSettings {
        private String environment;
        private String url;
        private String debugFileName = "fusion-fm.js";
        private String fileName = "fusion-fm.min.js";

        public String getEnvironment() {
            return environment;
        }

        public void setEnvironment(String environment) {
            this.environment = environment;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setDebugFileName(String debugFileName) {
            this.debugFileName = debugFileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        /**
         * Chooses by flag: true gives the debug name, which defaults to fusion-fm.js, and false
         * gives the minified fusion-fm.min.js.
         */
        public String getFileName(boolean isDebug) {
            if (isDebug) {
                return debugFileName;
            } else {
                return fileName;
            }
        }

        public String getDebugFileName() {
            return debugFileName;
        }

        public String getFileName() {
            return fileName;
        }
    }
    
    public static class RootConfiguration {
        private String path;
        /**
         * Defaults to an empty list. The two-argument constructor and setExcludes replace it with
         * the caller's own list reference, which may be null.
         */
        private List<String> excludes = new ArrayList<>();
        private boolean onlyDevelopmentMode = false;

        public RootConfiguration() {
        }

        public RootConfiguration(String path) {
            this.path = path;
        }

        public RootConfiguration(String path, List<String> excludes) {
            this.path = path;
            this.excludes = excludes;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public List<String> getExcludes() {
            return excludes;
        }

        public void setExcludes(List<String> excludes) {
            this.excludes = excludes;
        }
        
        public boolean isOnlyDevelopmentMode() {
            return onlyDevelopmentMode;
        }
        
        public void setOnlyDevelopmentMode(boolean onlyDevelopmentMode) {
            this.onlyDevelopmentMode = onlyDevelopmentMode;
        }
    }
}
