package com.avast.business.web.core.aop;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Pointcuts of the API controllers.
 */
@Aspect
public class WebAopArchitecture {

	/**
	 * Public methods of controllers annotated {@link com.avast.business.web.core.aop.web.annotation.ApiRestController}.
	 */
	@Pointcut("within(@com.avast.business.web.core.aop.web.annotation.ApiRestController *) && execution(public * *(..))")
	public void apiRestController() {
	}

	/**
	 * Public methods of controllers annotated
	 * {@link com.avast.business.web.core.aop.web.annotation.ServiceBridgeRestController}.
	 */
	@Pointcut("within(@com.avast.business.web.core.aop.web.annotation.ServiceBridgeRestController *) && execution(public * *(..))")
	public void serviceBridgeRestController() {
	}
}
