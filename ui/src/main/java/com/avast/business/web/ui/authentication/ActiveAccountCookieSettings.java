/*
 * Default settings for the active-account cookie: secure, site-wide path, 60-minute max age.
 * Spring binds properties under web.cookies.active-account afterwards, so configured values
 * override these defaults.
 */
package com.avast.business.web.ui.authentication;

import com.avast.business.web.ui.cookie.CookieSettings;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "web.cookies.active-account")
public class ActiveAccountCookieSettings extends CookieSettings {
    public ActiveAccountCookieSettings() {
        setSecureCookie(true);
        setSessionCookieName("BC-account");
        setSessionCookieDomain(".company.example");
        setSessionCookiePath("/");
        setMaxAgeMinutes(60);
    }
}
