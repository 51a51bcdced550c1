/*
 * Settings for the console session cookie, overridable under web.cookies.business-console.
 * ShiroCurrentSession reads the name to find the session id, and builds from these values the
 * cookies it writes or expires.
 */
package com.avast.business.web.ui.authentication;

import com.avast.business.web.ui.cookie.CookieSettings;

import javax.inject.Named;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Named
@ConfigurationProperties(prefix = "web.cookies.business-console")
public class BusinessConsoleCookieSettings extends CookieSettings {
    public BusinessConsoleCookieSettings() {
        this.setSecureCookie(true);
        this.setSessionCookieName("BC-SID");
        this.setParamsCookieName("BC-params");
        this.setSessionCookieDomain(".company.example");
        this.setSessionCookiePath("/");
        this.setMaxAgeMinutes(15);
    }
}
