package com.avast.business.execution;

import com.avast.business.logging.LogSettings;
import org.slf4j.MDC;

/**
 * Correlation ID and remote address are fixed at construction. setup copies them into the MDC and
 * cleanup removes the same keys.
 */
public abstract class AbstractExecutionContext implements ExecutionContext {

    /**
     * MDC key for correlation ID.
     */
    public static final String MDC_CORRELATION_ID = "correlationId";

    /**
     * MDC key for remote address.
     */
    public static final String MDC_REMOTE_ADDRESS = "remoteAddress";


    private final String correlationId;
    private final String remoteAddress;

    /**
     * Protected constructor. Takes the correlation ID and remote address from the active execution context;
     * without one, the correlation ID is generated.
     */
    protected AbstractExecutionContext() {
        // A context created inside an active one keeps the outer correlation ID and remote
        // address, so log lines from nested work share one ID.
        if (ExecutionEnvironment.isExecutionContext()) {
            correlationId = ExecutionEnvironment.getExecutionContext().getCorrelationId();
            remoteAddress = ExecutionEnvironment.getExecutionContext().getRemoteAddress();
        } else {
            correlationId = CorrelationIdGenerator.generate();
            remoteAddress = null;
        }
    }

    /**
     * Protected constructor.
     *
     * @param correlationId correlation ID; if {@code null}, the correlation ID is generated.
     * @param remoteAddress remote address
     */
    protected AbstractExecutionContext(String correlationId, String remoteAddress) {
        if (correlationId != null) {
            this.correlationId = correlationId;
        } else {
            this.correlationId = CorrelationIdGenerator.generate();
        }

        this.remoteAddress = remoteAddress;
    }

    /**
     * @return Returns the remote address (e.g. IP address).
     */
    @Override
    public String getRemoteAddress() {
        return remoteAddress;
    }

    /**
     * @return Returns the correlation ID (by default a generated, unique identifier).
     */
    @Override
    public String getCorrelationId() {
        return correlationId;
    }

    @Override
    public void setup() {
        // The correlation ID goes under two keys, LogSettings.CONTEXT_ID and MDC_CORRELATION_ID. cleanup must
        // remove both.
        MDC.put(LogSettings.CONTEXT_ID, getCorrelationId());
        MDC.put(MDC_CORRELATION_ID, getCorrelationId());
        MDC.put(MDC_REMOTE_ADDRESS, getRemoteAddress());
    }

    @Override
    public void cleanup() {
        MDC.remove(LogSettings.CONTEXT_ID);
        MDC.remove(MDC_CORRELATION_ID);
        MDC.remove(MDC_REMOTE_ADDRESS);
    }
}
