/*
 * Shard execution context that also carries the id of the user a web request runs for. The
 * ContextType tag and the Jackson creator let it be written out and rebuilt together with its
 * shard context, correlation id and remote address.
 */
package com.avast.business.web.ui.execution;

import com.avast.bc.sharding.model.ShardContext;
import com.avast.bc.sharding.serialize.ShardContextJsonDeserializer;
import com.avast.business.execution.ShardExecutionContextImpl;
import com.avast.business.execution.serialize.ContextType;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.UUID;

/**
 * Execution context.
 */
@ContextType("WebExecutionContext")
public class WebExecutionContext extends ShardExecutionContextImpl {

    /**
     * Neither constructor checks this for null.
     */
    private final UUID userId;

    /**
     * For building a context in code; the correlation id and remote address are left to the
     * superclass's single-argument constructor.
     */
    public WebExecutionContext(UUID userId, ShardContext<?> shardContext) {
        super(shardContext);
        this.userId = userId;
    }

    /**
     * Jackson calls this when reading JSON, mapping the four named properties to the parameters.
     * The shard context is read through ShardContextJsonDeserializer rather than Jackson's default
     * handling.
     */
    @JsonCreator
    public WebExecutionContext(@JsonProperty("userId") UUID userId,
                               @JsonProperty("shardContext") @JsonDeserialize(
                                                                              using = ShardContextJsonDeserializer.class) ShardContext<?> shardContext,
                               @JsonProperty("correlationId") String correlationId,
                               @JsonProperty("remoteAddress") String remoteAddress) {
        super(shardContext, correlationId, remoteAddress);
        this.userId = userId;
    }

    public UUID getUserId() {
        return userId;
    }

}
