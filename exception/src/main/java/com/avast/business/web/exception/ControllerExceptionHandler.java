package com.avast.business.web.exception;

import com.avast.business.exception.BusinessConsoleException;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.core.annotation.Order;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Exception handler for controllers. Takes all exceptions that extends BusinessConsoleException and
 * transform them into application json output respecting an errorCode specified
 */
@RestControllerAdvice
@Order(-2)
public class ControllerExceptionHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(ControllerExceptionHandler.class);

    /**
     * Transform exception into application json output respecting specified errorCode
     *
     * @param request   http request
     * @param exception BusinessConsoleException
     */
    @ExceptionHandler(BusinessConsoleException.class)
    public ResponseEntity<ApiError> handleKnownException(HttpServletRequest request, BusinessConsoleException exception) {
        // Built before the MDC defaults below, so its correlationId comes only from an MDC value
        // already present, never from the header fallback.
        ApiError error = new ApiError(exception, request);

        // Fills the request context before logging, so the log line carries method, path and ids
        // even when LoggingFilter did not run for this request.
        addDefaultLoggerParameters(request);
        logMessage(exception);

        int status = exception.getErrorCode().getHttpStatusCode();
        return ResponseEntity.status(status).body(error);
    }

    public void logMessage(BusinessConsoleException e) {
        // Each error code chooses its own log level. A level not listed here falls to default and
        // nothing is logged.
        switch (e.getErrorCode().getLogLevel()) {
            case ERROR:
                LOGGER.error(e.getMessage(), e);
                break;
            case WARN:
                LOGGER.warn(e.getMessage(), e);
                break;
            case INFO:
                LOGGER.info(e.getMessage(), e);
                break;
            case DEBUG:
                LOGGER.debug(e.getMessage(), e);
                break;
            case TRACE:
                LOGGER.trace(e.getMessage(), e);
                break;
            default:
                break;
        }
    }

    /**
     * Adds all not already set parameters into logger (MDC)
     *
     * @param request http request to take parameters from
     */
    public static void addDefaultLoggerParameters(HttpServletRequest request) {

        if (request == null) {
            // no request to take parameters from
            return;
        }

        if (MDC.get(LoggingFilter.MDC_METHOD) == null && request.getMethod() != null) {
            MDC.put(LoggingFilter.MDC_METHOD, request.getMethod());
        }
        if (MDC.get(LoggingFilter.MDC_PATH) == null && request.getRequestURI() != null) {
            MDC.put(LoggingFilter.MDC_PATH, request.getRequestURI());
        }
        if (MDC.get(LoggingFilter.MDC_CORRELATION_ID) == null && request.getHeader(LoggingFilter.HEADER_CORRELATION_ID) != null) {
            MDC.put(LoggingFilter.MDC_CORRELATION_ID, request.getHeader(LoggingFilter.HEADER_CORRELATION_ID));
        }
        if (MDC.get(LoggingFilter.MDC_REMOTE_ADDRESS) == null && request.getHeader(LoggingFilter.HEADER_REMOTE_ADDRESS) != null) {
            MDC.put(LoggingFilter.MDC_REMOTE_ADDRESS, request.getHeader(LoggingFilter.HEADER_REMOTE_ADDRESS));
        }
    }

}
