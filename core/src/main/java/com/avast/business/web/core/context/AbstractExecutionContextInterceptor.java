/*
 * Wraps an intercepted controller call in an execution context. Subclasses supply the pointcut and
 * build the context from a found ShardAwareId; otherwise an anonymous context is built from the
 * request's correlation id and remote address. Its order value 0 is below the location check's 1,
 * so under Spring ordering this advice runs outside that one.
 */
package com.avast.business.web.core.context;

import com.avast.business.execution.AnonymousExecutionContext;
import com.avast.business.execution.ExecutionContext;
import com.avast.business.execution.ExecutionEnvironment;
import com.avast.business.persistence.sharding.ShardAwareId;
import com.avast.business.web.core.aop.InterceptorsOrder;
import com.avast.business.web.core.request.ServletRequestInfo;

import java.util.Optional;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;

public abstract class AbstractExecutionContextInterceptor implements Ordered {
	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractExecutionContextInterceptor.class);

	private final ServletRequestInfo requestInfo;

	/**
	 * Creates a new ExecutionContextInterceptor
	 *
	 * @param requestInfo servlet request info bean
	 */
	public AbstractExecutionContextInterceptor(ServletRequestInfo requestInfo) {
		this.requestInfo = requestInfo;
	}

	protected Object setupExecutionContext(final ProceedingJoinPoint pjp) {
		MethodSignature methodSignature = (MethodSignature) pjp.getSignature();
		// Empty when no parameter carries ExecutionContextInitializer; an initializer on an
		// unsupported parameter type throws IllegalStateException before any context is created.
		Optional<ShardAwareId> maybeShardAwareId = ParameterUtil.findExecutionContextInitializer(methodSignature, pjp);

		ExecutionContext executionContext = maybeShardAwareId
			.map(shardAwareId -> createExecutionContext(requestInfo, shardAwareId))
			.orElseGet(() -> new AnonymousExecutionContext(requestInfo.getCorrelationId(), requestInfo.getRemoteAddress()));

		try {
			// The target proceeds inside the context. The flush on the next line runs only on
			// success, so a thrown exception skips it and goes straight to the finally block.
			Object simpleResult = ExecutionEnvironment.inExecutionContext(executionContext).call(pjp::proceed);
			ExecutionEnvironment.flush();
			return simpleResult;
		}
		finally {
			// Flushes any still pending log entries without the error context.
			ExecutionEnvironment.flushWithoutErrorContext();
		}
	}

	@Override
	public int getOrder() {
		return InterceptorsOrder.EXECUTION_CONTEXT;
	}

	/**
	 * Called only when an initializer argument was found, so shardAwareId comes from the
	 * intercepted call's arguments.
	 */
	protected abstract ExecutionContext createExecutionContext(ServletRequestInfo requestInfo, ShardAwareId shardAwareId);
}
