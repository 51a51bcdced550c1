/*
 * Aspect that applies the identity check to controllers matched by the signUpRestController
 * pointcut, using the sign-up service behaviour. The "!on-premise" profile leaves it unregistered
 * when the on-premise profile is active.
 */
package com.avast.business.web.ui.interceptor.identity;

import javax.inject.Inject;
import javax.inject.Named;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.context.annotation.Profile;

@Aspect
@Named
@Profile("!on-premise")
public class SignUpServiceIdentityInterceptor extends IdentityValidationInterceptor {

    @Inject
    SignUpServiceIdentityInterceptor(SignUpServiceIdentityBehaviour identityBehaviour) {
        super(identityBehaviour);
    }

    @Override
    @Around("com.avast.business.web.ui.config.WebAopArchitecture.signUpRestController()")
    public Object validateIdentity(ProceedingJoinPoint pjp) throws Throwable {
        return super.validateIdentity(pjp);
    }
}
