/*
 * Holds CORS options that Spring Boot binds from properties under web.cors, and is itself an
 * injectable bean. The filter is enabled unless disabled is set, credentials are allowed by
 * default, and the origin list stays null until it is configured.
 */
package com.avast.business.web.ui.cors;

import java.util.List;

import javax.inject.Named;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * A settings of CORS.
 */
@Named
@ConfigurationProperties(prefix="web.cors")
public class CorsSettings {
    
    /**
     * Flag if CORS content filter should be disabled
     */
    private boolean disabled = false;

    /**
     * Allowed origins
     */
    private List<String> allowedOrigins;
    
    /**
     * Whether credentials are allowed in cross-origin requests
     */
    private boolean allowCredentials = true;


    /**
     * Default constructor
     */
    public CorsSettings() {
    }

    /**
     * Leaves disabled at its default false. The list is stored as given, so later changes made
     * through the caller's reference also show up here.
     */
    public CorsSettings(List<String> allowedOrigins, boolean allowCredentials) {
        this.allowedOrigins      = allowedOrigins;
        this.allowCredentials    = allowCredentials;
    }

    public List<String> getAllowedOrigins() {
        return allowedOrigins;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setAllowedOrigins(List<String> allowedOrigins) {
        this.allowedOrigins = allowedOrigins;
    }

    public boolean isAllowCredentials() {
        return allowCredentials;
    }

    public void setAllowCredentials(boolean allowCredentials) {
        this.allowCredentials = allowCredentials;
    }


}
