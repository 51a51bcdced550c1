package com.avast.business.web.core.context;

import com.avast.business.execution.ExecutionContext;
import com.avast.business.persistence.sharding.ShardAwareId;
import com.avast.business.web.core.request.ServletRequestInfo;

import javax.inject.Inject;
import javax.inject.Named;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * Intercepts all calls to {@link com.avast.business.web.core.aop.web.annotation.ApiRestController}s and sets up
 * execution context.
 * If the method has a parameter annotated with
 * {@link com.avast.business.web.core.aop.web.annotation.ExecutionContextInitializer}, this argument is used
 * to initialize the context, otherwise an anonymous context is used.
 */
@Named
@Aspect
public class ApiExecutionContextInterceptor extends AbstractExecutionContextInterceptor {
	@Inject
	public ApiExecutionContextInterceptor(ServletRequestInfo requestInfo) {
		super(requestInfo);
	}

	@Override
	@Around("com.avast.business.web.core.aop.WebAopArchitecture.apiRestController()")
	public Object setupExecutionContext(final ProceedingJoinPoint pjp) {
		return super.setupExecutionContext(pjp);
	}

	@Override
	protected ExecutionContext createExecutionContext(ServletRequestInfo requestInfo, ShardAwareId shardAwareId) {
		// Only the shard context is taken from the id. Unlike the ServiceBridge variant, the id
		// value itself is not kept.
		return new ApiExecutionContext(
				shardAwareId.getShardContext(),
				requestInfo.getCorrelationId(),
				requestInfo.getRemoteAddress());
	}
}
