package com.avast.business.web.ui.cookie;

import javax.servlet.http.Cookie;
import javax.validation.constraints.NotEmpty;

/**
 * A settings for cookie writer
 */
public class CookieSettings {

    /**
     * Session cookie name
     */
    @NotEmpty
    private String sessionCookieName;

    /**
     * Other params cookie name
     */
    private String paramsCookieName;

    /**
     * Cookie should be sent over secure channel only
     */
    private boolean secureCookie;

    /**
     * Cookie is for HTTP only
     */
    private boolean httpOnlyCookie;

    /**
     * Domain of cookie
     */
    @NotEmpty
    private String sessionCookieDomain;

    /**
     * Path of the cookie
     */
    @NotEmpty
    private String sessionCookiePath;

    /**
     * Max age for the cookie in minutes
     */
    private int maxAgeMinutes;

    public String getSessionCookieName() {
        return sessionCookieName;
    }

    public void setSessionCookieName(String sessionCookieName) {
        this.sessionCookieName = sessionCookieName;
    }

    public String getParamsCookieName() {
        return paramsCookieName;
    }

    public void setParamsCookieName(String paramsCookieName) {
        this.paramsCookieName = paramsCookieName;
    }

    public boolean isSecureCookie() {
        return secureCookie;
    }

    public void setSecureCookie(boolean secureCookie) {
        this.secureCookie = secureCookie;
    }

    public boolean isHttpOnlyCookie() {
        return httpOnlyCookie;
    }

    public void setHttpOnlyCookie(boolean httpOnlyCookie) {
        this.httpOnlyCookie = httpOnlyCookie;
    }

    public String getSessionCookieDomain() {
        return sessionCookieDomain;
    }

    public void setSessionCookieDomain(String sessionCookieDomain) {
        this.sessionCookieDomain = sessionCookieDomain;
    }

    public String getSessionCookiePath() {
        return sessionCookiePath;
    }

    public void setSessionCookiePath(String sessionCookiePath) {
        this.sessionCookiePath = sessionCookiePath;
    }

    public int getMaxAgeMinutes() {
        return maxAgeMinutes;
    }

    public void setMaxAgeMinutes(int maxAgeMinutes) {
        this.maxAgeMinutes = maxAgeMinutes;
    }

    /**
     * Creates a cookie from these settings
     * 
     * @param value Value in the cookie
     * @return cookie
     */
    public Cookie cookie(String value) {
        // The servlet Cookie constructor rejects an invalid or reserved name with
        // IllegalArgumentException, so sessionCookieName must be a legal cookie name, not just
        // non-empty.
        final Cookie cookie = new Cookie(getSessionCookieName(), value);
        cookie.setDomain(getSessionCookieDomain());
        cookie.setPath(getSessionCookiePath());
        cookie.setSecure(isSecureCookie());
        cookie.setHttpOnly(true);
        // The servlet API wants seconds, not minutes, e.g. 30 becomes 1800. Zero
        // makes the browser delete the cookie at once. A negative value keeps it only until the
        // browser closes. Values above about 35.7 million minutes overflow int.
        cookie.setMaxAge(maxAgeMinutes * 60);
        return cookie;
    }

    /**
     * Creates a cookie from these settings without value
     * 
     * @return cookie
     */
    public Cookie cookie() {
        // Same name, domain, path and flags as cookie(String), but with a null value.
        return this.cookie(null);
    }
}
