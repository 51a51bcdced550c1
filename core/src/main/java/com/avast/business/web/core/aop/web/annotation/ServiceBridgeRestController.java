package com.avast.business.web.core.aop.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.web.bind.annotation.RestController;

/**
 * The same as {@link org.springframework.web.bind.annotation.RestController} but used also as pointcut in
 * {@link com.avast.business.web.core.context.ServiceBridgeExecutionContextInterceptor}
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@RestController
public @interface ServiceBridgeRestController {
}
