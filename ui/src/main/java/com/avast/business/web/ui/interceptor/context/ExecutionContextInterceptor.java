/*
 * Shared around-advice for the execution context aspects: when no context is active, it asks its
 * ExecutionContextLifecycle for one, runs the join point within it through ExecutionEnvironment,
 * and then echoes the correlation id in a response header. Subclasses supply the pointcut and the
 * lifecycle, and the order comes from InterceptorsOrderSettings.
 */
package com.avast.business.web.ui.interceptor.context;

import com.avast.business.execution.ExecutionContext;
import com.avast.business.execution.ExecutionEnvironment;
import com.avast.business.web.ui.interceptor.InterceptorsOrderSettings;

import javax.inject.Inject;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.core.Ordered;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public abstract class ExecutionContextInterceptor implements Ordered {

    private final ExecutionContextLifecycle executionContextLifecycle;

    /**
     * The field is injected directly, so subclass constructors pass only the lifecycle; getOrder
     * needs it to be set.
     */
    @Inject
    private InterceptorsOrderSettings interceptorsOrderSettings;

    public ExecutionContextInterceptor(ExecutionContextLifecycle executionContextLifecycle) {
        this.executionContextLifecycle = executionContextLifecycle;
    }

    public Object inContextExecution(ProceedingJoinPoint pjp) throws Throwable {
        // An outer interceptor already established the context
        if (ExecutionEnvironment.isExecutionContext()) {
            return pjp.proceed(pjp.getArgs());
        }
        ExecutionContext executionContext = executionContextLifecycle.setupContext();
        final Object result = ExecutionEnvironment.inExecutionContext(executionContext)
                .call(() -> pjp.proceed(pjp.getArgs()));

        // The header is set only after the call returns normally; if the call throws, the
        // exception leaves before this line and no header is written.
        httpServletResponse().setHeader(ExecutionContextLifecycle.CORRELATION_ID, executionContext.getCorrelationId());

        return result;
    }

    private HttpServletResponse httpServletResponse() {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
        return attributes.getResponse();
    }

    @Override
    public int getOrder() {
        return interceptorsOrderSettings.getExecutionContext();
    }
}
