/*
 * Adapts a servlet HttpServletRequest to the Request interface, reading the host, cookies,
 * parameters, headers and attributes straight from the wrapped request on each call. Nothing is
 * cached, so each result reflects the request at the moment of the call. Content type, cookie,
 * origin and single-header lookups wrap absent values in Optional. Host, accept-language, path and
 * remote address pass nulls through unchanged. getRawRequest hands out the wrapped request for
 * callers that need the servlet API directly.
 */
package com.avast.business.web.ui.servlet;

import com.avast.business.assertion.ArgumentAssertion;
import com.avast.business.http.Request;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpHeaders;
import org.springframework.util.MimeType;

public class ServletRequest implements Request {

    private final HttpServletRequest request;

    public ServletRequest(HttpServletRequest request) {
        this.request = request;
    }

    @Override
    public String getHost() {
        return request.getHeader(HttpHeaders.HOST);
    }

    public Optional<MimeType> getContentType() {
        String contentType = request.getContentType();
        if (contentType == null) {
            return Optional.empty();
        }
        // The header is parsed together with its parameters, so "text/html; charset=UTF-8" yields
        // type text/html carrying a charset parameter; a malformed value makes parsing throw
        // rather than return empty.
        return Optional.of(MimeType.valueOf(contentType));
    }

    @Override
    public Optional<Cookie> getCookie(String name) {
        ArgumentAssertion.mustNotBeNull(name, "name");
        Cookie[] cookies = request.getCookies();
        // The servlet API returns null, not an empty array, when the request carries no cookies.
        if (cookies == null) {
            return Optional.empty();
        }
        // If several cookies share the name, the first one in the array wins.
        return Arrays.stream(cookies)
                .filter(cookie -> name.equals(cookie.getName()))
                .findFirst();
    }

    @Override
    public void putAttribute(String key, Object value) {
        ArgumentAssertion.mustNotBeNull(key, "key");
        ArgumentAssertion.mustNotBeNull(value, "value");
        request.setAttribute(key, value);
    }

    @Override
    public Object removeAttribute(String key) {
        ArgumentAssertion.mustNotBeNull(key, "key");
        // The value is read before removal so it can be returned; it is null when the key was not
        // set.
        Object value = request.getAttribute(key);
        request.removeAttribute(key);
        return value;
    }

    public Object getAttribute(String key) {
        return request.getAttribute(key);
    }

    @Override
    public List<Map.Entry<String, String>> getParameters() {
        Map<String, String[]> params = request.getParameterMap();
        // Each key is flattened into one entry per value, so a=1&a=2&b=3 gives (a,1), (a,2),
        // (b,3); key order follows the parameter map's iteration order.
        return params.keySet().stream()
                .map(key -> Arrays.stream(params.get(key))
                        .map(value -> new AbstractMap.SimpleEntry<>(key, value))
                        .collect(Collectors.toList())
                )
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    @Override
    public List<String> getParameter(String name) {
        String[] parameterValues = request.getParameterValues(name);
        if (parameterValues == null) {
            // A parameter that is absent yields an empty immutable list, while a present one
            // yields a fresh mutable copy of its values.
            return Collections.emptyList();
        }
        return Lists.newArrayList(parameterValues);
    }

    public Optional<String> getOrigin() {
        return Optional.ofNullable(request.getHeader(HttpHeaders.ORIGIN));
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = Maps.newHashMap();
        Enumeration<String> headerNames = request.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String headerName = headerNames.nextElement();
            // getHeader returns only the first value of a repeated header, and the HashMap keeps
            // neither header order nor any extra values.
            String headerValue = request.getHeader(headerName);
            headers.put(headerName, headerValue);
        }
        return headers;
    }

    public Optional<String> getHeader(String name) {
        ArgumentAssertion.mustNotBeNull(name, "name");
        return Optional.ofNullable(request.getHeader(name));
    }

    public String getAcceptLanguage() {
        return request.getHeader(HttpHeaders.ACCEPT_LANGUAGE);
    }

    public String getPath() {
        return request.getRequestURI();
    }

    public String getRemoteAddr() {
        return request.getRemoteAddr();
    }

    public HttpServletRequest getRawRequest() {
        return request;
    }
}
