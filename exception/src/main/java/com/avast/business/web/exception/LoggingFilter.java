package com.avast.business.web.exception;

import com.avast.business.execution.CorrelationIdGenerator;

import java.io.IOException;
import java.util.Optional;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.MDC;

/**
 * Filter to get request IP address from request.
 * Also for generating Correlation Id if it was not provided in request.
 * Inserts Correlation Id into each log line through MDC
 */
public class LoggingFilter implements Filter {

    /**
     * These names are shared with ControllerExceptionHandler and ApiError, so renaming a key here
     * changes what they read.
     */
    public static final String HEADER_CORRELATION_ID = "X-correlation-id";
    public static final String HEADER_REMOTE_ADDRESS = "X-forwarded-for";
    public static final String MDC_METHOD = "requestMethod";
    public static final String MDC_PATH = "requestPath";
    public static final String MDC_CORRELATION_ID = "correlationId";
    public static final String MDC_REMOTE_ADDRESS = "remoteAddress";

    /**
     * requestMethod: GET|POST|...
     * requestPath: request URI
     * correlationId: from X-correlation-id header or generated, logging + JSON error responses
     * remoteAddress: from X-forwarded-for header
     */
    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        // Assumes an HTTP request. Any other request type fails this cast.
        HttpServletRequest httpRequest = (HttpServletRequest) servletRequest;

        // A correlation id sent by the client always wins. Optional only tests for null, so an
        // empty header value is kept as the id.
        String correlationId = Optional.ofNullable(httpRequest.getHeader(HEADER_CORRELATION_ID)).orElse(CorrelationIdGenerator.generate());
        MDC.put(MDC_CORRELATION_ID, correlationId);

        // Stores the forwarded header as given, with no fallback to the socket address when it is
        // absent.
        MDC.put(MDC_REMOTE_ADDRESS, httpRequest.getHeader(HEADER_REMOTE_ADDRESS));
        MDC.put(MDC_PATH, httpRequest.getRequestURI());
        MDC.put(MDC_METHOD, httpRequest.getMethod());

        // MDC values are set before the chain runs, so downstream logging and ApiError can see
        // them, and removed after it, so the next request on this thread does not.
        try {
            filterChain.doFilter(servletRequest, servletResponse);
        } finally {
            MDC.remove(MDC_CORRELATION_ID);
            MDC.remove(MDC_REMOTE_ADDRESS);
            MDC.remove(MDC_PATH);
            MDC.remove(MDC_METHOD);
        }
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void destroy() {
    }
}
