/*
 * Aspect that opens an execution context for authenticated endpoints with the lifecycle qualified
 * as authenticated. The override carries the pointcut and delegates to
 * ExecutionContextInterceptor, whose order setting, 5 by default, places it inside the session
 * aspect.
 */
package com.avast.business.web.ui.interceptor.context;

import javax.inject.Inject;
import javax.inject.Named;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.annotation.Qualifier;

@Aspect
@Named
public class AuthenticatedExecutionContextInterceptor extends ExecutionContextInterceptor {

    @Inject
    public AuthenticatedExecutionContextInterceptor(@Qualifier("authenticated") ExecutionContextLifecycle executionContextLifecycle) {
        super(executionContextLifecycle);
    }

    @Override
    @Around("com.avast.business.web.ui.config.WebAopArchitecture.authenticatedEndpoint()")
    public Object inContextExecution(ProceedingJoinPoint pjp) throws Throwable {
        return super.inContextExecution(pjp);
    }
}
