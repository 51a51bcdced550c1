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
 * Intercepts all calls to {@link com.avast.business.web.core.aop.web.annotation.ServiceBridgeRestController}s and
 * sets up execution context.
 * If the method has a parameter annotated with
 * {@link com.avast.business.web.core.aop.web.annotation.ExecutionContextInitializer}, this argument is used
 * to initialize the context, otherwise an anonymous context is used.
 */
@Named
@Aspect
public class ServiceBridgeExecutionContextInterceptor extends AbstractExecutionContextInterceptor {
	@Inject
	public ServiceBridgeExecutionContextInterceptor(ServletRequestInfo requestInfo) {
		super(requestInfo);
	}

	@Override
	@Around("com.avast.business.web.core.aop.WebAopArchitecture.serviceBridgeRestController()")
	public Object setupExecutionContext(final ProceedingJoinPoint pjp) {
		return super.setupExecutionContext(pjp);
	}

	@Override
	protected ExecutionContext createExecutionContext(ServletRequestInfo requestInfo, ShardAwareId shardAwareId) {
		// Unlike the API context, the id of the ShardAwareId is kept as the device token. The
		// version comes from the request info and may be null.
		return new ServiceBridgeExecutionContext(
				shardAwareId.getShardContext(),
				shardAwareId.getId(),
				requestInfo.getServiceBridgeVersion(),
				requestInfo.getCorrelationId(),
				requestInfo.getRemoteAddress());
	}
}
