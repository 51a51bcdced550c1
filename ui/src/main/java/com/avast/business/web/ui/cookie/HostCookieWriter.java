/*
 * Sets a cookie's domain from the host of the current request through HostCookieMapper, then hands
 * the cookie to the response, so the domain follows whatever host the browser used.
 */
package com.avast.business.web.ui.cookie;

import com.avast.business.http.Request;
import com.avast.business.http.Response;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.Cookie;

/**
 * Helpers to write application cookie to {@link Response} based on {@link Request#getHost()}
 */
@Named
public class HostCookieWriter implements CookieWriter {

    private final HostCookieMapper hostCookieMapper;

    @Inject
    public HostCookieWriter(HostCookieMapper hostCookieMapper) {
        this.hostCookieMapper = hostCookieMapper;
    }

    @Override
    public void write(Cookie cookie, Request request, Response response) {
        final String host = request.getHost();
        // With no host the cookie keeps the domain it was built with; an empty host still passes
        // this check and then fails the mapper's not-empty assertion.
        if (host != null) {
            // For example "console-dev.internal.example" gives ".internal.example", while an IP or
            // a dotless name is used unchanged; the passed cookie object itself is modified.
            final String domain = hostCookieMapper.map(host);
            cookie.setDomain(domain);
        }

        // Save cookies
        response.createCookie(cookie);
    }

}
