/*
 * Wraps authenticated, invitation, sign-up and login endpoints so each call runs between a session
 * setup and a session restore on the current HTTP request. The request and response come from
 * Spring's thread-bound request attributes, are wrapped in ServletRequest and ServletResponse, and
 * are handed to CurrentSessionLifeCycle. Setup happens before proceeding, and restore happens
 * afterwards in a finally block. Its precedence comes from InterceptorsOrderSettings and is 2 by
 * default.
 */
package com.avast.business.web.ui.interceptor;

import com.avast.business.execution.ExecutionEnvironment;
import com.avast.business.web.ui.authentication.CurrentSessionLifeCycle;
import com.avast.business.web.ui.servlet.ServletRequest;
import com.avast.business.web.ui.servlet.ServletResponse;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.core.Ordered;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Named
@Aspect
public class SessionLifeCycleInterceptor implements Ordered {

    private final CurrentSessionLifeCycle currentSessionLifeCycle;

    private final InterceptorsOrderSettings interceptorsOrderSettings;

    @Inject
    public SessionLifeCycleInterceptor(
            CurrentSessionLifeCycle currentSessionLifeCycle,
            InterceptorsOrderSettings interceptorsOrderSettings
    ) {
        this.currentSessionLifeCycle = currentSessionLifeCycle;
        this.interceptorsOrderSettings = interceptorsOrderSettings;
    }

    @Around("com.avast.business.web.ui.config.WebAopArchitecture.authenticatedEndpoint() || " +
            "com.avast.business.web.ui.config.WebAopArchitecture.invitationEndpoint() || " +
            "com.avast.business.web.ui.config.WebAopArchitecture.signUpEndpoint() || " +
            "com.avast.business.web.ui.config.WebAopArchitecture.loginEndpoint()")
    public Object setupSession(ProceedingJoinPoint pjp) throws Throwable {
        // When an execution context is already active, the call proceeds straight through with
        // neither setup nor restore.
        if (ExecutionEnvironment.isExecutionContext()) {
            return pjp.proceed();
        }
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        HttpServletRequest request = requestAttributes.getRequest();
        HttpServletResponse response = requestAttributes.getResponse();
        try {
            currentSessionLifeCycle.setupSession(new ServletRequest(request));

            return pjp.proceed();
        } finally {
            // Restore runs in finally, so it happens whether the endpoint returns or throws; it
            // gets new wrappers around the same request, plus the response.
            currentSessionLifeCycle.restoreSession(new ServletRequest(request), new ServletResponse(response));
        }
    }

    @Override
    public int getOrder() {
        return interceptorsOrderSettings.getSessionLifeCycle();
    }
}
