/*
 * Defines named AspectJ pointcuts that aspects can refer to by method name, so they can act on
 * controller methods by kind. Each base pointcut pairs a match on the class annotation with the
 * execution of a public method. The combined pointcuts join the base ones with OR, so a method
 * matches when its declaring class carries any of the listed annotations.
 */
package com.avast.business.web.ui.config;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Pointcuts of the UI controllers: the public methods of controllers carrying each controller annotation.
 */
@Aspect
public class WebAopArchitecture {

    @Pointcut("within(@com.avast.business.web.ui.controller.AuthenticatedController *) && execution(public * *(..))")
    public void authenticatedController() {
    }

    @Pointcut("within(@com.avast.business.web.ui.controller.AuthenticatedRestController *) && execution(public * *(..))")
    public void authenticatedRestController() {
    }

    /**
     * This refers to the two pointcuts above by name, so a change to either of them also changes
     * this one.
     */
    @Pointcut("authenticatedController() || authenticatedRestController()")
    public void authenticatedEndpoint() {
    }

    @Pointcut("(within(@com.avast.business.web.ui.controller.AnonymousController *) || within(@com.avast.business.web.ui.controller.AnonymousRestController *))"
            + " && execution(public * *(..))")
    public void anonymousEndpoint() {
    }

    @Pointcut("(within(@com.avast.business.web.ui.controller.InvitationController *) || within(@com.avast.business.web.ui.controller.InvitationRestController *))"
            + " && execution(public * *(..))")
    public void invitationEndpoint() {
    }

    @Pointcut("within(@com.avast.business.web.ui.controller.SignUpController *) && execution(public * *(..))")
    public void signUpController() {
    }

    @Pointcut("within(@com.avast.business.web.ui.controller.SignUpRestController *) && execution(public * *(..))")
    public void signUpRestController() {
    }

    @Pointcut("signUpController() || signUpRestController()")
    public void signUpEndpoint() {
    }

    @Pointcut("(within(@com.avast.business.web.ui.controller.LoginPageController *) || within(@com.avast.business.web.ui.controller.LoginServiceController *))"
            + " && execution(public * *(..))")
    public void loginEndpoint() {
    }
}
