/*
 * Checks the CSRF token before any method matched by the authenticated REST controller pointcut
 * runs. It reads the HTTP request bound to the current thread by Spring and hands it to
 * CsrfValidator. A failed check throws before proceed, so the controller method is never invoked.
 * Its position among other ordered aspects comes from the interceptor order settings.
 */
package com.avast.business.web.ui.security.csrf;

import com.avast.business.web.ui.interceptor.InterceptorsOrderSettings;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.core.Ordered;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Aspect
@Named
public class CsrfInterceptor implements Ordered {

    private final CsrfValidator csrfValidator;
    private final InterceptorsOrderSettings interceptorsOrderSettings;

    @Inject
    public CsrfInterceptor(
            CsrfValidator validator,
            InterceptorsOrderSettings interceptorsOrderSettings
    ) {
        this.csrfValidator = validator;
        this.interceptorsOrderSettings = interceptorsOrderSettings;
    }

    @Around("com.avast.business.web.ui.config.WebAopArchitecture.authenticatedRestController()")
    public Object validateToken(final ProceedingJoinPoint pjp) throws Throwable {
        // currentRequestAttributes throws IllegalStateException when no request is bound to the
        // thread. The cast assumes servlet-based request attributes.
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
        HttpServletRequest request = attributes.getRequest();

        csrfValidator.validate(request);

        // Reached only when validate returned normally; the advice passes the target's return
        // value through unchanged.
        return pjp.proceed();
    }

    @Override
    public int getOrder() {
        // A lower value makes this advice wrap others, so it runs earlier.
        return interceptorsOrderSettings.getCsrf();
    }
}
