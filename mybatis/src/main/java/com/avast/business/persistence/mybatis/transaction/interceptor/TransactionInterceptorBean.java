/*
 * Spring AOP around advice that runs the public methods matched by the referenced pointcut inside
 * TransactionClient.inTransaction, using the ShardExecutionContext current at call time.
 */
package com.avast.business.persistence.mybatis.transaction.interceptor;

import com.avast.business.execution.ExecutionEnvironment;
import com.avast.business.execution.ShardExecutionContext;
import com.avast.business.persistence.mybatis.transaction.TransactionClient;

import javax.inject.Inject;
import javax.inject.Named;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.core.Ordered;

@Named
@Aspect
public class TransactionInterceptorBean implements Ordered {
    private final TransactionClient transactionClient;

    @Inject
    public TransactionInterceptorBean(TransactionClient transactionClient) {
        this.transactionClient = transactionClient;
    }

    @Around("com.avast.business.persistence.mybatis.transaction.config.TransactionAopArchitecture.transactionalBeanPublicMethods()")
    public Object transactionalInvocation(ProceedingJoinPoint pjp) throws Throwable {
        ShardExecutionContext executionContext = ExecutionEnvironment.getExecutionContext(ShardExecutionContext.class);
        try {
            return transactionClient.inTransaction(() -> {
                try {
                    return pjp.proceed(pjp.getArgs());
                } catch (Throwable throwable) {
                    // TransactionWorkUnit.call cannot throw checked exceptions, so anything thrown
                    // by proceed is carried out in this wrapper and unwrapped below. Listeners'
                    // onError receives the wrapper, while the caller gets the original throwable.
                    throw new ThrowableWrapperException(throwable);
                }
            }, executionContext);
        } catch (ThrowableWrapperException e) {
            throw e.getCause();
        }
    }

    @Override
    public int getOrder() {
        // Spring gives lower order values higher precedence, so this advice nests inside any
        // advice ordered below 1001.
        return 1001;
    }

    private static final class ThrowableWrapperException extends RuntimeException {

        public ThrowableWrapperException(Throwable t) {
            super(t);
        }
    }
}
