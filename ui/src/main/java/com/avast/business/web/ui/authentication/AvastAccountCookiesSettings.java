/*
 * Default settings for the external account cookies, overridable from properties under
 * web.cookies.avast-account: a secure site-wide session cookie, plus the name of a separate params
 * cookie.
 */
package com.avast.business.web.ui.authentication;

import com.avast.business.web.ui.cookie.CookieSettings;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "web.cookies.avast-account")
public class AvastAccountCookiesSettings extends CookieSettings {
    public AvastAccountCookiesSettings() {
        this.setSecureCookie(true);
        this.setSessionCookieName("IDT2");
        this.setParamsCookieName("ID-params-prod");
        this.setSessionCookieDomain(".company.example");
        // No max age is set here, unlike the BC-SID, BC-account and BC-localIdSession defaults.
        this.setSessionCookiePath("/");
    }
}
