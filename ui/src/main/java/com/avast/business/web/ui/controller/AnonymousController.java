/*
 * Runtime-retained type annotation meta-annotated with Controller, so a class carrying it is
 * registered as a Spring MVC controller.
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
public @interface AnonymousController {
}
