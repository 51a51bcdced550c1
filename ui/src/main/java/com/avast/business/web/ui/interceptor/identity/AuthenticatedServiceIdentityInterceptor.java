/*
 * Aspect that runs the shared identity check around controllers matched by the
 * authenticatedRestController pointcut, using the service behaviour so failures produce 401
 * responses rather than redirects.
 */
package com.avast.business.web.ui.interceptor.identity;

import javax.inject.Inject;
import javax.inject.Named;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Named
@Aspect
public class AuthenticatedServiceIdentityInterceptor extends IdentityValidationInterceptor {

    @Inject
    public AuthenticatedServiceIdentityInterceptor(AuthenticatedServiceIdentityBehaviour identityBehaviour) {
        super(identityBehaviour);
    }

    @Around("com.avast.business.web.ui.config.WebAopArchitecture.authenticatedRestController()")
    @Override
    public Object validateIdentity(ProceedingJoinPoint pjp) throws Throwable {
        // Overridden only to carry the pointcut annotation.
        return super.validateIdentity(pjp);
    }
}
