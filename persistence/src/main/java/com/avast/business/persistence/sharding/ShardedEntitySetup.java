package com.avast.business.persistence.sharding;

import com.avast.bc.sharding.DataMappingShardingService;
import com.avast.bc.sharding.model.BasicLocation;
import com.avast.bc.sharding.model.ByteStringShardContext;
import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.exception.InternalErrorCode;
import com.avast.business.execution.ExecutionContext;
import com.avast.business.execution.ExecutionEnvironment;
import com.avast.business.id.IdUtil;
import com.avast.business.persistence.id.IdGenerator;
import com.google.protobuf.ByteString;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.function.Function;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Manages creation and deletion of shard id mapping for sharded entity
 */
@Named
public class ShardedEntitySetup<T> {

    private final IdGenerator<ByteString> idGenerator;
    private final DataMappingShardingService dataMappingShardingService;

    @Inject
    public ShardedEntitySetup(IdGenerator<ByteString> idGenerator, DataMappingShardingService dataMappingShardingService) {
        this.idGenerator = idGenerator;
        this.dataMappingShardingService = dataMappingShardingService;
    }

    /**
     * Generates new shard mapping for id
     *
     * @param signupAction action to be run in execution context linked to shard mapping
     * @param executionContextProvider provider of execution context for action
     * @return result of signup action
     */
    public T newShardedEntity(Callable<T> signupAction, Function<ShardContext, ExecutionContext> executionContextProvider) {
        //generate new id
        return newShardedEntity(idGenerator.generate(), signupAction, executionContextProvider);
    }

    /**
     * Generates new shard mapping for id
     *
     * @param shardContextId uuid of shard context id
     * @param signupAction action to be run in execution context linked to shard mapping
     * @param executionContextProvider provider of execution context for action
     * @return result of signup action
     */
    public T newShardedEntity(UUID shardContextId, Callable<T> signupAction, Function<ShardContext, ExecutionContext> executionContextProvider) {
        // Converts the UUID with IdUtil and delegates to the ByteString overload, which the no-id
        // overload also uses with a newly generated id.
        return newShardedEntity(IdUtil.idAsByteString(shardContextId), signupAction, executionContextProvider);
    }

    /**
     * Generates new shard mapping for id
     *
     * @param shardContextId byte string id of shard context
     * @param signupAction action to be run in execution context linked to shard mapping
     * @param executionContextProvider provider of execution context for action
     * @return result of signup action
     */
    public T newShardedEntity(ByteString shardContextId, Callable<T> signupAction, Function<ShardContext, ExecutionContext> executionContextProvider) {
        // The mapping is stored before the action runs, in an execution context built from this
        // same shard context. It stays only if the action completes without an exception.
        ByteStringShardContext shardContext = new ByteStringShardContext(shardContextId);
        //save mapping shardContext <-> default location
        dataMappingShardingService.addShardMapping(shardContext, BasicLocation.newLocation(""));
        try {
            return ExecutionEnvironment
                    .inExecutionContext(executionContextProvider.apply(shardContext))
                    .call(signupAction::call);
        } catch (BusinessConsoleException e) {
            //delete mapping if error occurred
            dataMappingShardingService.removeShardMapping(shardContext);
            // Business errors are rethrown unchanged once the mapping is removed.
            throw e;
        } catch (Exception e) {
            //delete mapping if error occurred
            dataMappingShardingService.removeShardMapping(shardContext);
            // Any other exception, checked or unchecked, is wrapped as INTERNAL_SERVER_ERROR, so
            // callers see only BusinessConsoleException.
            throw new BusinessConsoleException(InternalErrorCode.INTERNAL_SERVER_ERROR,
                    "Unable to create sharded entity.", e);
        }
    }

    /**
     * Deletes mapping for id
     *
     * @param shardContext context of sharded entity
     */
    public void deleteShardMapping(ShardContext<?> shardContext) {
        dataMappingShardingService.removeShardMapping(shardContext);
    }
}
