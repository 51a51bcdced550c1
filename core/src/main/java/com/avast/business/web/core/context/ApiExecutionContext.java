/*
 * The shard execution context for API calls, registered under the name given in ContextType.
 * Jackson builds it through the annotated constructor, which passes every value up to
 * ShardExecutionContextImpl.
 */
package com.avast.business.web.core.context;

import com.avast.bc.sharding.model.ShardContext;
import com.avast.bc.sharding.serialize.ShardContextJsonDeserializer;
import com.avast.business.execution.ShardExecutionContextImpl;
import com.avast.business.execution.serialize.ContextType;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Execution context of a call to an API controller.
 */
@ContextType("ApiExecutionContext")
public class ApiExecutionContext extends ShardExecutionContextImpl {

	/**
	 * Property names bind the JSON fields, and shardContext is read through
	 * ShardContextJsonDeserializer rather than default binding. Properties missing from the JSON
	 * reach the constructor as null.
	 */
	@JsonCreator
	public ApiExecutionContext(@JsonProperty("shardContext") @JsonDeserialize(
										using = ShardContextJsonDeserializer.class) ShardContext<?> shardContext,
							   @JsonProperty("correlationId") String correlationId,
							   @JsonProperty("remoteAddress") String remoteAddress) {
		super(shardContext, correlationId, remoteAddress);
	}
}
