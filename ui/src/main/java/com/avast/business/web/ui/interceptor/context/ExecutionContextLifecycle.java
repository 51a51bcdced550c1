/*
 * Creates the execution context for a request: it gathers a correlation id and a remote address,
 * then hands them to the subclass's createExecutionContext, which picks the context type. The
 * values come from an already active context if there is one; otherwise they come from the current
 * HTTP request, found through Spring's thread-bound request attributes.
 */
package com.avast.business.web.ui.interceptor.context;

import com.avast.business.execution.CorrelationIdGenerator;
import com.avast.business.execution.ExecutionContext;
import com.avast.business.execution.ExecutionEnvironment;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public abstract class ExecutionContextLifecycle {

    /**
     * The same name is used for the incoming header, the request parameter, and the response
     * header set by ExecutionContextInterceptor.
     */
    public static final String CORRELATION_ID = "X-Correlation-Id";

    private static final String HEADER_REMOTE_ADDRESS = "X-forwarded-for";

    private static final Logger LOGGER = LoggerFactory.getLogger(ExecutionContextLifecycle.class);

    public ExecutionContext setupContext() {
        String correlationId;
        String remoteAddress;
        if (ExecutionEnvironment.isExecutionContext()) {
            correlationId = ExecutionEnvironment.getExecutionContext().getCorrelationId();
            remoteAddress = ExecutionEnvironment.getExecutionContext().getRemoteAddress();
        } else {
            correlationId = getCorrelationId();
            // The forwarded-for header value is passed on as it is, or as null when the request
            // lacks it.
            remoteAddress = httpServletRequest().getHeader(HEADER_REMOTE_ADDRESS);
        }
        ExecutionContext executionContext = createExecutionContext(correlationId, remoteAddress);
        LOGGER.debug("Created ExecutionContext: [{}]", executionContext);
        return executionContext;
    }

    protected abstract ExecutionContext createExecutionContext(String correlationId, String remoteAddress);

    protected HttpServletRequest httpServletRequest() {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
        return attributes.getRequest();
    }

    // Header first, then request parameter, otherwise a freshly generated id
    private String getCorrelationId() {
        // For example, a request with no header but with the parameter X-Correlation-Id=abc uses
        // abc; with neither present, the generator supplies the id.
        String correlationId = httpServletRequest().getHeader(CORRELATION_ID);
        if (correlationId == null) {
            correlationId = httpServletRequest().getParameter(CORRELATION_ID);
        }
        if (correlationId == null) {
            correlationId = CorrelationIdGenerator.generate();
        }
        return correlationId;
    }
}
