/*
 * Adapts HttpServletResponse to the Response interface, passing headers, cookies and status codes
 * straight through. The send methods set only a status and, for redirects, a Location header; none
 * writes a body. Each of them also raises a flag that isResponseCompleted reports, so later code
 * can skip producing its own output.
 */
package com.avast.business.web.ui.servlet;

import com.avast.business.assertion.ArgumentAssertion;
import com.avast.business.http.Response;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;

public class ServletResponse implements Response {

    private final HttpServletResponse response;
    /**
     * Set by every send method and never cleared, so once a status has been sent it stays true for
     * this wrapper.
     */
    private boolean responseCompleted = false;

    public ServletResponse(HttpServletResponse response) {
        this.response = response;
    }

    public HttpServletResponse getHttpServletResponse() {
        return response;
    }

    public void addHeader(String name, String value) {
        ArgumentAssertion.mustNotBeNull(name, "Header name");
        response.addHeader(name, value);
    }

    @Override
    public void createCookie(Cookie cookie) {
        ArgumentAssertion.mustNotBeNull(cookie, "Cookie");
        response.addCookie(cookie);
    }

    @Override
    public void eraseCookie(Cookie cookie) {
        ArgumentAssertion.mustNotBeNull(cookie, "Cookie");
        // A max age of zero tells the browser to delete the cookie; the caller's Cookie object is
        // changed in place.
        cookie.setMaxAge(0);
        response.addCookie(cookie);
    }

    @Override
    public void sendRedirect(String url) throws Exception {
        ArgumentAssertion.mustNotBeNullOrEmpty(url, "Url");
        responseCompleted = true;
        // 303 See Other makes the client follow the Location with a GET request.
        response.setStatus(HttpStatus.SEE_OTHER.value());
        response.addHeader(HttpHeaders.LOCATION, url);
    }

    @Override
    public void sendUnAuthorized() throws Exception {
        responseCompleted = true;
        response.setStatus(HttpStatus.UNAUTHORIZED.value());
    }

    public void sendInternalError() throws Exception {
        responseCompleted = true;
        response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
    }

    public void sendStatus(int status) throws Exception {
        // Any status counts as completing the response, including a success code such as 200.
        responseCompleted = true;
        response.setStatus(status);
    }

    public boolean isResponseCompleted() {
        return responseCompleted;
    }

}
