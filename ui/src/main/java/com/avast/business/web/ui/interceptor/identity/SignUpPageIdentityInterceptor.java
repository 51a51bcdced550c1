/*
 * Aspect that runs the identity check around controllers matched by the signUpController pointcut,
 * with the sign-up page behaviour choosing between login redirect, main-page redirect and
 * proceeding.
 */
package com.avast.business.web.ui.interceptor.identity;

import javax.inject.Inject;
import javax.inject.Named;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
@Named
public class SignUpPageIdentityInterceptor extends IdentityValidationInterceptor {

    @Inject
    SignUpPageIdentityInterceptor(SignUpPageIdentityBehaviour identityBehaviour) {
        super(identityBehaviour);
    }

    @Override
    @Around("com.avast.business.web.ui.config.WebAopArchitecture.signUpController()")
    public Object validateIdentity(ProceedingJoinPoint pjp) throws Throwable {
        return super.validateIdentity(pjp);
    }
}
