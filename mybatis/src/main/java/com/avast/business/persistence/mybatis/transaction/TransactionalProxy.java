/*
 * Builds JDK dynamic proxies that run every call on an interface inside a transaction obtained
 * from TransactionClient. newProxy pairs the target object with an invocation handler. On each
 * call, the handler first enters the shard execution context through ExecutionContextExecutor when
 * one was given. It then reads the current ShardExecutionContext from ExecutionEnvironment and
 * passes inTransaction a work unit that reflectively invokes the target.
 */
package com.avast.business.persistence.mybatis.transaction;

import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.execution.ExecutionEnvironment;
import com.avast.business.execution.ShardExecutionContext;
import com.avast.business.execution.executor.ExecutionContextExecutor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Wraps all method calls in transactions.
 */
@Named
public class TransactionalProxy {
    private final TransactionClient transactionClient;
    private final ExecutionContextExecutor executionContextExecutor;

    @Inject
    public TransactionalProxy(TransactionClient transactionClient,
                              ExecutionContextExecutor executionContextExecutor) {
        this.transactionClient = transactionClient;
        this.executionContextExecutor = executionContextExecutor;
    }

    /**
     * type must be an interface, or Proxy.newProxyInstance throws IllegalArgumentException; the
     * returned proxy implements only that interface, and the cast is unchecked. shardContext may
     * be null, in which case calls use whatever execution context is already active on the calling
     * thread.
     */
    public <T> T newProxy(Class<T> type,
                          T proxied,
                          ShardContext<?> shardContext) {
        Class<?>[] proxyInterfaces = {type};
        return (T) Proxy.newProxyInstance(
                getClass().getClassLoader(),
                proxyInterfaces,
                new TransactionInvocationHandler<>(proxied, transactionClient, shardContext, executionContextExecutor)
        );
    }

    private static final class TransactionInvocationHandler<T> implements InvocationHandler {
        private final T proxied;
        private final TransactionClient transactionClient;
        private final ExecutionContextExecutor executionContextExecutor;
        private final ShardContext shardContext;

        private TransactionInvocationHandler(T proxied,
                                             TransactionClient transactionClient,
                                             ShardContext shardContext,
                                             ExecutionContextExecutor executionContextExecutor) {
            this.proxied = proxied;
            this.transactionClient = transactionClient;
            this.shardContext = shardContext;
            this.executionContextExecutor = executionContextExecutor;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            return invokeInContextAndTransaction(method, args);
        }

        private Object invokeInContextAndTransaction(Method method, Object[] arguments) throws Throwable {
            if (shardContext == null) {
                return invokeInTransaction(method, arguments);
            } else {
                // Exceptions and Errors leave the callback unchanged, while any other Throwable is
                // wrapped in a plain Exception before being thrown.
                return executionContextExecutor.inExecutionContext(shardContext, () -> {
                    try {
                        return invokeInTransaction(method, arguments);
                    } catch (Exception | Error t) {
                        throw t;
                    } catch (Throwable t) {
                        throw new Exception(t);
                    }
                });
            }
        }

        private Object invokeInTransaction(final Method method, final Object[] arguments) throws Throwable {
            // Read at call time, inside the executor callback when a shard context was given.
            // inTransaction rejects a null context, so a call made without any active execution
            // context fails there.
            final ShardExecutionContext context = ExecutionEnvironment.getExecutionContext(ShardExecutionContext.class);
            return transactionClient.inTransaction(new TransactionWorkUnit<Object>() {
                @Override
                public Object call() {
                    try {
                        return method.invoke(proxied, arguments);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        // The target's own exception arrives wrapped in InvocationTargetException
                        // and is wrapped again here, so callers of the proxy see
                        // BusinessConsoleException rather than the original exception.
                        throw new BusinessConsoleException("Unable to invoke method in transaction.", e);
                    }
                }

            }, context);
        }
    }
}
