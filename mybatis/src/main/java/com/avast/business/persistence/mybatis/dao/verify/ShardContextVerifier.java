/*
 * Checks that an object about to be stored belongs to the shard the current execution is bound to.
 * The current context comes from the ShardExecutionContext held by ExecutionEnvironment, and the
 * object's context comes from the first injected lookup that yields one. The two must be equal, or
 * a DataStorageException with INCORRECT_CONTEXT is thrown. Classes annotated
 * NoShardContextVerification skip both steps.
 */
package com.avast.business.persistence.mybatis.dao.verify;

import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.execution.ExecutionEnvironment;
import com.avast.business.execution.ShardExecutionContext;
import com.avast.business.persistence.mybatis.dao.Persistable;
import com.avast.business.persistence.mybatis.dao.exception.DataStorageException;
import com.avast.business.persistence.sharding.impl.BusinessConsoleInfrastructureErrorCode;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public class ShardContextVerifier {

    private static final String ERROR_MSG_CONTEXT_NOT_PROVIDED = "Provided context is null. Cannot create or update an object.";
    private static final String ERROR_MSG_INCORRECT_CONTEXT = "Object context doesn't correspond with provided context. Cannot create or update an object.";

    /**
     * Tried in list order; the first non-empty answer wins, so the order decides which lookup has
     * priority.
     */
    private final List<ShardContextLookup> shardContextLookups;

    @Inject
    public ShardContextVerifier(final List<ShardContextLookup> shardContextLookups) {
        this.shardContextLookups = shardContextLookups;
    }

    public void verifyContext(final Persistable dto){
        // Reads the annotation from the runtime class; the annotation is not marked inherited, so
        // a subclass of an annotated class is still checked.
        NoShardContextVerification noVerifyAnnotation = dto.getClass().getAnnotation(NoShardContextVerification.class);
        if(noVerifyAnnotation != null){
            return;
        }

        // The current context is fetched first, so a missing one fails with the not-provided
        // message even when no lookup would match.
        ShardContext current=currentContext();
        ShardContext dtoContext = lookupContext(dto);
        if(!current.equals(dtoContext)){
            throw new DataStorageException(ERROR_MSG_INCORRECT_CONTEXT, BusinessConsoleInfrastructureErrorCode.INCORRECT_CONTEXT);
        }
    }

    private ShardContext<?> lookupContext(final Persistable dto) {
        return shardContextLookups.stream()
            .map(lookup -> lookup.lookup(dto))
            .filter(Optional::isPresent)
            .map(Optional::get)
            .findFirst()
            .orElseThrow(() -> new DataStorageException(ERROR_MSG_INCORRECT_CONTEXT, BusinessConsoleInfrastructureErrorCode.INCORRECT_CONTEXT));
    }

    private ShardContext currentContext() {
        final ShardContext<?> currentContext;
        ShardExecutionContext context = ExecutionEnvironment.getExecutionContext(ShardExecutionContext.class);
        currentContext = context.getShardContext();
        if(currentContext == null){
            throw new DataStorageException(ERROR_MSG_CONTEXT_NOT_PROVIDED,
                    BusinessConsoleInfrastructureErrorCode.INCORRECT_CONTEXT);
        }
        return currentContext;
    }
}
