/*
 * Contract for a call context whose setup runs on activation and cleanup on exit.
 */
package com.avast.business.execution;

/**
 * Execution context.
 */
public interface ExecutionContext {

    String getCorrelationId();

    String getRemoteAddress();

    /**
     * Also rerun when a nested context ends and this one resumes.
     */
    void setup();

    void cleanup();
}
