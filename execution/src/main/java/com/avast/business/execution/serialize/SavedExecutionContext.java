/*
 * Immutable pair of a type identifier and the JSON text of an execution context; a null identifier
 * is read back as the shard context type.
 */
package com.avast.business.execution.serialize;

public class SavedExecutionContext {

    private final String contextType;
    private final String serializedContext;

    public SavedExecutionContext(String contextType, String serializedContext) {
        this.contextType = contextType;
        this.serializedContext = serializedContext;
    }

    public String getContextType() {
        return contextType;
    }

    public String getSerializedContext() {
        return serializedContext;
    }
}
