/*
 * Aspect that opens an execution context for anonymous, invitation, sign-up and login endpoints,
 * using the lifecycle qualified as anonymous. The override only carries the pointcut, and the
 * context logic lives in ExecutionContextInterceptor.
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
public class AnonymousExecutionContextInterceptor extends ExecutionContextInterceptor {

    @Inject
    public AnonymousExecutionContextInterceptor(@Qualifier("anonymous") ExecutionContextLifecycle executionContextLifecycle) {
        super(executionContextLifecycle);
    }

    /**
     * The session aspect also matches invitation, sign-up and login endpoints, and with the
     * default orders it runs outside this one.
     */
    @Override
    @Around("com.avast.business.web.ui.config.WebAopArchitecture.anonymousEndpoint() || " +
            "com.avast.business.web.ui.config.WebAopArchitecture.invitationEndpoint() || " +
            "com.avast.business.web.ui.config.WebAopArchitecture.signUpEndpoint() || " +
            "com.avast.business.web.ui.config.WebAopArchitecture.loginEndpoint()")
    public Object inContextExecution(ProceedingJoinPoint pjp) throws Throwable {
        return super.inContextExecution(pjp);
    }
}
