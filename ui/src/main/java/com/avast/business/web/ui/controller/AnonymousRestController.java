/*
 * Runtime-retained type annotation meta-annotated with RestController, so a class carrying it
 * becomes a Spring REST controller with body-returning handlers.
 */
package com.avast.business.web.ui.controller;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.web.bind.annotation.RestController;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@RestController
public @interface AnonymousRestController {
}
