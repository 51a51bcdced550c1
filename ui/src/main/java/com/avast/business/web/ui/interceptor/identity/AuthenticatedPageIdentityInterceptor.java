/*
 * Aspect that applies the shared identity check to controllers matched by the
 * authenticatedController pointcut, using the page behaviour so that missing or unregistered
 * identities end in redirects.
 */
package com.avast.business.web.ui.interceptor.identity;

import javax.inject.Inject;
import javax.inject.Named;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Named
@Aspect
public class AuthenticatedPageIdentityInterceptor extends IdentityValidationInterceptor {

    @Inject
    public AuthenticatedPageIdentityInterceptor(AuthenticatedPageIdentityBehaviour identityBehaviour) {
        super(identityBehaviour);
    }

    @Around("com.avast.business.web.ui.config.WebAopArchitecture.authenticatedController()")
    @Override
    public Object validateIdentity(ProceedingJoinPoint pjp) throws Throwable {
        // Overridden only to attach the pointcut.
        return super.validateIdentity(pjp);
    }
}
