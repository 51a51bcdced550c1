package com.avast.business.execution;

import com.avast.business.exception.BusinessConsoleException;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.slf4j.MDC;

/**
 * Execution environment. Provides access to the active execution context. A 'call method' let you control creating and usage of an specific execution context.
 * Managed by thread-local objects therefore is safe to be used in multithreaded environment.
 * <pre>
 *     Execution execution = () -> {
 *         // some code you need to run
 *         return null;
 *     };
 *
 *     ExecutionContext context = getCorrectExecutionContextByItsId(123);
 *     ExecutionEnvironment.inExecutionContext(context).call(execution);
 * </pre>
 */
public class ExecutionEnvironment {

    /**
     * Per-thread stack whose top is the active context. Work handed to another thread does not see
     * it.
     */
    private final static ThreadLocal<Stack<ExecutionContext>> executionContextStackHolder = ThreadLocal.withInitial(Stack::new);
    /**
     * Contexts whose execution threw are collected here until flush. Executor never removes them.
     */
    private final static ThreadLocal<List<ExecutionContext>> errorContextsHolder = ThreadLocal.withInitial(ArrayList::new);

    /**
     * Returns actual execution context.
     *
     * @return actual execution context
     */
    public static ExecutionContext getExecutionContext() {
        return getExecutionContext(ExecutionContext.class);
    }

    /**
     * Returns actual execution context of desired type.
     *
     * @param executionContextType expected execution context runtime type
     * @param <T>                  expected execution context runtime type
     * @return actual execution context
     */
    public static <T extends ExecutionContext> T getExecutionContext(Class<T> executionContextType) {
        Stack<ExecutionContext> executionContextStack = executionContextStackHolder.get();
        if (executionContextStack.isEmpty()) {
            // Throws instead of returning null. Call isExecutionContext first when a context may
            // be absent.
            throw new BusinessConsoleException("No execution context is active.");
        }
        ExecutionContext activeContext = executionContextStack.peek();
        if (!executionContextType.isAssignableFrom(activeContext.getClass())) {
            throw new BusinessConsoleException(String.format("Active execution context is not [%s], but [%s].",
                executionContextType.getName(), activeContext.getClass().getName()));
        }
        // This cast cannot fail, because assignability was checked above.
        return (T) activeContext;
    }

    /**
     * Checks whether or not some execution context is active.
     *
     * @return whether or not some execution context is active
     */
    public static boolean isExecutionContext() {
        return isExecutionContext(ExecutionContext.class);
    }

    /**
     * Checks whether or not some execution context of desired type is active.
     *
     * @param executionContextClass execution context type (or any of its super-types or super-interfaces)
     * @return whether or not some execution context of desired type is active
     */
    public static boolean isExecutionContext(Class<?> executionContextClass) {
        Stack<ExecutionContext> executionContextStack = executionContextStackHolder.get();
        if (executionContextStack.isEmpty()) {
            return false;
        }
        ExecutionContext activeContext = executionContextStack.peek();

        // Only the top of the stack is tested. An enclosing context of the requested type does not
        // count.
        return executionContextClass.isAssignableFrom(activeContext.getClass());
    }

    /**
     * Executor providing execution fencing based on propagated execution context.
     *
     * @param executionContext execution context
     * @return execution context executor
     */
    public static Executor inExecutionContext(ExecutionContext executionContext) {
        return new Executor(executionContext);
    }

    /**
     * Clears the execution context stack, the error contexts and the MDC.
     */
    public static void flush() {
        // The thread-local values are emptied, not removed. Threads reused for other work keep
        // their stacks until this runs.
        executionContextStackHolder.get().clear();
        errorContextsHolder.get().clear();
        MDC.clear();
    }

    /**
     * Clears the execution context stack and the MDC, keeping the error contexts so that
     * their MDC can later be restored by {@link #runInErrorLoggingContext(Runnable)}.
     */
    public static void flushWithoutErrorContext() {
        executionContextStackHolder.get().clear();
        MDC.clear();
    }

    /**
     * Allows to run a specific logic while preserving all error-unit-relevant MDC.
     */
    public static void runInErrorLoggingContext(Runnable runnable) {
        // Error contexts are set up in the order they failed. Where several write the same key,
        // the last one wins, and cleanup then removes that key for all of them.
        setupErrorExecutionContexts();
        try {
            runnable.run();
        } finally {
            cleanupErrorExecutionContexts();
        }
    }

    private static void setupErrorExecutionContexts() {
        List<ExecutionContext> errorContextList = errorContextsHolder.get();
        for (ExecutionContext ctx : errorContextList) {
            ctx.setup();
        }
    }

    private static void cleanupErrorExecutionContexts() {
        List<ExecutionContext> errorContextList = errorContextsHolder.get();
        for (ExecutionContext ctx : errorContextList) {
            ctx.cleanup();
        }
    }

    /**
     * Here you can store your code you wish to run in specific given context.
     */
    @FunctionalInterface
    public interface Execution<T> {

        /**
         * Code you wish to run in specific given context.
         *
         * @return result of the call
         * @throws Throwable any thrown throwable, including checked exception
         */
        T call() throws Throwable;

    }

    /**
     * Manager for your execution (manages propagation of context and support with evaluating your code).
     */
    public static class Executor {

        private final ExecutionContext executionContext;

        private Executor(ExecutionContext executionContext) {
            this.executionContext = executionContext;
        }

        /**
         * Same as call, with a null result.
         */
        public void run(Runnable worker) {
            call(() -> {
                worker.run();
                return null;
            });
        }

        public <T> T call(Execution<T> worker) {
            // setup runs before the push, so the MDC already describes this context when the
            // worker starts.
            executionContext.setup();
            executionContextStackHolder.get().push(executionContext);
            try {
                return worker.call();
            } catch (RuntimeException | Error e) {
                // Recorded before rethrowing so runInErrorLoggingContext can restore this
                // context's MDC after the stack has unwound.
                errorContextsHolder.get().add(executionContext);
                throw e;
            } catch (Exception e) {
                errorContextsHolder.get().add(executionContext);
                // Checked exceptions are wrapped in BusinessConsoleException. RuntimeException and
                // Error above pass through unchanged.
                throw new BusinessConsoleException(e.getMessage(), e);
            } catch (Throwable t) {
                errorContextsHolder.get().add(executionContext);
                // Reached only by a Throwable that is neither an Exception nor an Error. It is
                // wrapped in an Error.
                throw new Error("A fatal error occurred: " + t.getMessage(), t);
            } finally {
                // Popping in finally keeps the stack balanced on every exit path.
                ExecutionContext finishedContext = executionContextStackHolder.get().pop();
                finishedContext.cleanup();
                if (!executionContextStackHolder.get().isEmpty()) {
                    // The inner cleanup removed keys the outer context also uses. Setting up the
                    // enclosing context again restores its MDC values.
                    executionContextStackHolder.get().peek().setup();
                }
            }
        }

    }

}
