package com.avast.business.execution.executor;

import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.execution.ExecutionContext;
import com.avast.business.execution.ExecutionEnvironment;
import com.avast.business.execution.ShardExecutionContextImpl;

import java.util.concurrent.Callable;

import javax.inject.Named;

/**
 * Allows to execute tasks within a specified execution context.
 */
@Named
public class ExecutionContextExecutor {

    /**
     * Executes a task using the ExecutionContext with the given shardContext.
     * @param shardContext A shard context representing a company group.
     * @param task A task to be run.
     */
    public void inExecutionContext(ShardContext<?> shardContext, Runnable task) {
    	inExecutionContext(shardContext, () -> {
    		task.run();
    		return null;
		});
    }


    /**
     * Executes a task using the ExecutionContext with the given shardContext.
     * @param shardContext A shard context representing a company group.
     * @param t A task to be run.
     * @return Returns the result of the t.call() unit.
     */
    public <T> T inExecutionContext(ShardContext<?> shardContext, Callable<T> t) {
    	// A new context for each call. It inherits the correlation ID and remote address of the
    	// thread's active context, if there is one.
    	ExecutionContext executionContext = new ShardExecutionContextImpl(shardContext);
    	// Checked exceptions from the Callable come out wrapped in BusinessConsoleException, while
    	// unchecked ones pass through as they are.
    	return ExecutionEnvironment.inExecutionContext(executionContext).call(t::call);
    }
}
