/*
 * Reads chosen headers from the HTTP request that Spring's RequestContextHolder binds to the
 * current thread, so callers can get the correlation id, forwarded client address or bridge
 * version without being passed the request. Each getter returns the raw header value, or null when
 * the header is absent.
 */
package com.avast.business.web.core.request;

import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Named
public class ServletRequestInfo {

    public static final String HEADER_CORRELATION_ID = "X-correlation-id";
    public static final String HEADER_REMOTE_ADDRESS = "X-forwarded-for";
    public static final String HEADER_SB_VERSION = "X-sb-version";
    public static final String HEADER_AUTH_TOKEN = "X-auth-token";
    public static final String HEADER_REVISION = "X-revision";
    public static final String HEADER_HASH = "X-hash";

    public String getCorrelationId() {
        return request().getHeader(HEADER_CORRELATION_ID);
    }

    public String getRemoteAddress() {
        // The whole header value is returned as is; a comma-separated chain of addresses is not
        // split.
        return request().getHeader(HEADER_REMOTE_ADDRESS);
    }

    public String getServiceBridgeVersion() {
        return request().getHeader(HEADER_SB_VERSION);
    }

    private HttpServletRequest request() {
        // currentRequestAttributes throws IllegalStateException when no request is bound to the
        // thread, so these getters work only while a request is being handled.
        ServletRequestAttributes attributes = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes());
        return attributes.getRequest();
    }

}
