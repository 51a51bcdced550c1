/*
 * Runtime-retained type annotation meta-annotated with Controller. It also carries a
 * filterParameters flag, which stays false unless the class sets it.
 */
package com.avast.business.web.ui.controller;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Controller;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Controller
public @interface AuthenticatedController {
    boolean filterParameters() default false;
}
