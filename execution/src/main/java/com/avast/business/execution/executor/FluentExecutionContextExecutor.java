package com.avast.business.execution.executor;

import com.avast.bc.sharding.model.ByteStringShardContext;
import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.assertion.ArgumentAssertion;
import com.avast.business.id.UUIDByteStringMapper;
import com.google.protobuf.ByteString;

import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a fluent means to execute a unit of work within an execution context.
 */
public abstract class FluentExecutionContextExecutor {

	private static final Logger LOGGER = LoggerFactory.getLogger(FluentExecutionContextExecutor.class);

    private final ExecutionContextExecutor executionContextExecutor;

    protected FluentExecutionContextExecutor(ExecutionContextExecutor helper) {
        executionContextExecutor = helper;
    }

	/**
	 * Start a new in-execution context call.
	 * @return An object allowing for further settings of call parameters.
	 */
    protected InExecutionContext inExecutionContext() {
    	// Returns a fresh builder on each call, so shard context and action never carry over
    	// between calls.
    	return new InExecutionContext();
    }

    /**
     * A UUID text is read as a UUID; anything else as a web id, the URL-safe Base64 that IdUtil writes. Input that fits
     * neither format throws IllegalArgumentException.
     */
    protected ByteString toByteString(String id) {
        ArgumentAssertion.mustNotBeNullOrEmpty(id, "ID");
        try {
            return UUIDByteStringMapper.uuidToByteString(UUID.fromString(id));
        } catch(IllegalArgumentException e) {
            LOGGER.debug("Not a UUID, decoding web id [{}].", id);
            return ByteString.copyFrom(Base64.getUrlDecoder().decode(id));
        }
    }

    private ShardContext toShardContext(ByteString companyGroupId) {
        // Rejects a null or empty group ID before it is wrapped in a shard context.
        ArgumentAssertion.mustNotBeNullOrEmpty(companyGroupId, "CompanyGroupId");

        return new ByteStringShardContext(companyGroupId);
    }

    protected ShardContext toShardContext(String companyGroupId) {
        ByteString arrId = toByteString(companyGroupId);
        return toShardContext(arrId);
    }

	/**
	 * Hides the interface methods from more general classes.
	 */
    protected final class InExecutionContext {
    	private ShardContext<?> shardContext;
    	private Callable<?> callable;

		/**
		 * @param shardContext A CompanyGroupId shard context.
		 * @return Returns self as a method chain.
		 */
    	public InExecutionContext with(ShardContext<?> shardContext) {
    		this.shardContext = shardContext;
    		return this;
    	}

		/**
		 * @param callable The unit of work you wish to execute within the execution context.
		 * @return Returns self as a method chain.
		 */
    	public InExecutionContext action(Callable<?> callable) {
    		this.callable = callable;
    		return this;
    	}

		/**
		 * @param runnable The unit of work you wish to execute within the execution context.
		 * @return Returns self as a method chain.
		 */
    	public InExecutionContext action(Runnable runnable) {
    		this.callable = () -> {
    			runnable.run();
    			return null;
    		};
    		return this;
    	}

		/**
		 * Executes the action within the execution context provided by the with(...) method.
		 */
    	public void call() {
    		try {
        		// Uses whatever with and action last set. A later action call replaces the earlier
        		// one.
        		FluentExecutionContextExecutor.this.executionContextExecutor.inExecutionContext(shardContext, callable);
    		}
			catch(Exception e) {
				// Every exception is wrapped here, unchecked ones included, with the original kept
				// as the cause.
				throw new RuntimeException("Unable to execute action.", e);
			}
    	}
    }
}
