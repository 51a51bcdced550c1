/*
 * Scans an intercepted method's parameter annotations for ExecutionContextInitializer and turns
 * the first marked argument into a ShardAwareId, or returns empty when no parameter is marked.
 */
package com.avast.business.web.core.context;

import com.avast.business.assertion.ArgumentAssertion;
import com.avast.business.persistence.sharding.ShardAwareId;
import com.avast.business.web.core.aop.web.annotation.ExecutionContextInitializer;

import java.lang.annotation.Annotation;
import java.util.Optional;
import java.util.UUID;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;

class ParameterUtil {

	static Optional<ShardAwareId> findExecutionContextInitializer(MethodSignature methodSignature, ProceedingJoinPoint pjp) {
		ArgumentAssertion.mustNotBeNull(methodSignature, "methodSignature");
		ArgumentAssertion.mustNotBeNull(pjp, "pjp");

		// Parameter annotations come in declaration order, so paramNo also indexes the parameter
		// types and the call's arguments.
		for (int paramNo = 0, annotations = methodSignature.getMethod().getParameterAnnotations().length; paramNo < annotations; paramNo++) {
			Annotation[] annotationsForParam = methodSignature.getMethod().getParameterAnnotations()[paramNo];
			for (Annotation annotation : annotationsForParam) {

				if (annotation instanceof ExecutionContextInitializer) {
					Class parameterType = methodSignature.getParameterTypes()[paramNo];
					// isAssignableFrom asks whether the declared type can hold a ShardAwareId, so
					// a parameter declared as Object or another supertype also matches here,
					// before the UUID check.
					if (parameterType.isAssignableFrom(ShardAwareId.class)) {
						return Optional.of((ShardAwareId) pjp.getArgs()[paramNo]);
					}

					if (parameterType.isAssignableFrom(UUID.class)) {
						UUID shardContextUUID = (UUID) pjp.getArgs()[paramNo];
						// A bare UUID is passed as both arguments of ShardAwareId.create.
						return Optional.of(ShardAwareId.create(shardContextUUID, shardContextUUID));
					}

					// A marked parameter of any other type fails the whole call instead of falling
					// back to an anonymous context.
					throw new IllegalStateException("ExecutionContextInitializer can be used ONLY with ShardAwareId or UUID");
				}
			}
		}

		return Optional.empty();
	}
}
