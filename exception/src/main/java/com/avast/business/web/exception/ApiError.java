/*
 * Builds the error body returned for a failed request, either from an ErrorCode, URL and optional
 * details or from a BusinessConsoleException and its request. The creation time and the
 * correlation id are fixed once, at construction, and the getters derive status, reason phrase and
 * code key from the stored ErrorCode.
 */
package com.avast.business.web.exception;

import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.exception.ErrorCode;
import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.time.Instant;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.MDC;
import org.springframework.http.HttpStatus;

public class ApiError {
    private Instant timestamp;
    private ErrorCode errorCode;
    private String path;
    private String correlationId;
    private Serializable details;

    private ApiError(Instant timestamp, ErrorCode errorCode, String path, String correlationId, Serializable details) {
        this.timestamp = timestamp;
        this.errorCode = errorCode;
        this.path = path;
        this.correlationId = correlationId;
        this.details = details;
    }

    public ApiError(ErrorCode errorCode, String url, @Nullable Serializable details) {
        // MDC is per thread, so the correlation id is only present when this runs on the request
        // thread while LoggingFilter's values are set; otherwise it is null.
        this(Instant.now(), errorCode, url, MDC.get(LoggingFilter.MDC_CORRELATION_ID), details);
    }

    public ApiError(BusinessConsoleException exception, HttpServletRequest request) {
        // Absent exception details become a null details field.
        this(exception.getErrorCode(), request.getRequestURI(), exception.getDetails().orElse(null));
    }

    public Instant getTimestamp() {
        return this.timestamp;
    }

    public int getStatus() {
        return this.errorCode.getHttpStatusCode();
    }

    public String getError() {
        try {
            // HttpStatus.valueOf throws for codes without an enum constant, e.g. 299, which then
            // yields "Http Status 299".
            return HttpStatus.valueOf(this.errorCode.getHttpStatusCode()).getReasonPhrase();
        } catch (Exception ex) {
            return "Http Status " + this.errorCode.getHttpStatusCode();
        }
    }

    public String getPath() {
        return this.path;
    }

    public String getErrorCode() {
        return this.errorCode.getKey();
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public Serializable getDetails() {
        return this.details;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("timestamp", timestamp)
                .add("errorCode", errorCode)
                .add("path", path)
                .add("correlationId", correlationId)
                .add("details", details)
                .toString();
    }
}
