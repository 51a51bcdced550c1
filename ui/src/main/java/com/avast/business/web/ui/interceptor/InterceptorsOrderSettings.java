/*
 * Holds the Spring Boot bound order values for the session lifecycle, identity validation, CSRF
 * and execution context interceptors, read from properties under interceptors.order and defaulting
 * to the InterceptorsOrder constants. Aspects return these from getOrder, where a lower number
 * gives higher precedence, so with the defaults the session aspect (2) wraps the execution context
 * aspects (5).
 */
package com.avast.business.web.ui.interceptor;

import javax.inject.Named;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Named
@ConfigurationProperties("interceptors.order")
public class InterceptorsOrderSettings {

    /**
     * Each property can be overridden on its own; one left unset keeps its constant.
     */
    private int sessionLifeCycle = InterceptorsOrder.SESSION;

    private int identityValidation = InterceptorsOrder.IDENTITY;

    private int csrf = InterceptorsOrder.CSRF_VALIDATOR;

    private int executionContext = InterceptorsOrder.EXECUTION_CONTEXT;

    public int getSessionLifeCycle() {
        return sessionLifeCycle;
    }

    public void setSessionLifeCycle(int sessionLifeCycle) {
        this.sessionLifeCycle = sessionLifeCycle;
    }

    public int getIdentityValidation() {
        return identityValidation;
    }

    public void setIdentityValidation(int identityValidation) {
        this.identityValidation = identityValidation;
    }

    public int getCsrf() {
        return csrf;
    }

    public void setCsrf(int csrf) {
        this.csrf = csrf;
    }

    public int getExecutionContext() {
        return executionContext;
    }

    public void setExecutionContext(int executionContext) {
        this.executionContext = executionContext;
    }
}
