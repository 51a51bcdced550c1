/*
 * Rejects Spring MVC handler-method requests that arrive over an insecure connection with a 404,
 * unless the handler's bean type carries EnableHttpScheme; handlers of other kinds pass through
 * untouched.
 */
package com.avast.business.web.configuration.scheme;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.HttpStatus;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class SchemeValidatorInterceptor extends HandlerInterceptorAdapter {

    private static final Logger LOGGER = LoggerFactory.getLogger(SchemeValidatorInterceptor.class);

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        if (handler != null && HandlerMethod.class.isAssignableFrom(handler.getClass())) {
            HandlerMethod handlerMethod = (HandlerMethod) handler;

            Class<?> controllerType = handlerMethod.getBeanType();
            // findAnnotation also searches superclasses, interfaces and meta-annotations, so an
            // inherited or composed annotation still allows HTTP.
            EnableHttpScheme enableHttpSchemeAnnotation = AnnotationUtils.findAnnotation(controllerType, EnableHttpScheme.class);

            if (enableHttpSchemeAnnotation != null) {
                return true;
            }

            // Secure requests fall through to the final return true whatever the annotation says.
            if (!request.isSecure()) {
                LOGGER.debug("Handler {} does not support HTTP scheme.", handler);

                // hide the endpoint
                response.setStatus(HttpStatus.NOT_FOUND.value());

                // Returning false stops the chain, so the handler never runs and the 404 set above
                // is what the client gets.
                return false;
            }
        }

        return true;
    }
}
