package com.avast.business.execution;

import com.avast.business.execution.serialize.ContextType;
import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Anonymous execution context implementation class.
 */
@ContextType("AnonymousExecutionContext")
public class AnonymousExecutionContext extends AbstractExecutionContext {

    /**
     * Creates a new anonymous execution context.
     */
    @JsonCreator
    public AnonymousExecutionContext() {
        // Correlation ID and remote address come from the active context, or the correlation ID is generated
    }

    /**
     * Creates a new anonymous execution context.
     *
     * @param correlationId correlation ID; may be {@code null}
     * @param remoteAddress remote address; may be {@code null}
     */
    public AnonymousExecutionContext(String correlationId, String remoteAddress) {
        // A null correlation ID is replaced by a generated one. The remote address is stored as
        // given, null included.
        super(correlationId, remoteAddress);
    }

}
