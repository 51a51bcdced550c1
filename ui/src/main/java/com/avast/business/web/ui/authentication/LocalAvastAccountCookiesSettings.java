/*
 * Defaults for the local identity-session cookie, overridable under
 * web.cookies.local-avast-account: secure, site-wide path, and the same 15-minute max age as the
 * console session cookie.
 */
package com.avast.business.web.ui.authentication;

import com.avast.business.web.ui.cookie.CookieSettings;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "web.cookies.local-avast-account")
public class LocalAvastAccountCookiesSettings extends CookieSettings {
    public LocalAvastAccountCookiesSettings() {
        this.setSecureCookie(true);
        this.setSessionCookieName("BC-localIdSession");
        this.setSessionCookieDomain(".company.example");
        this.setSessionCookiePath("/");
        this.setMaxAgeMinutes(15);
    }
}
