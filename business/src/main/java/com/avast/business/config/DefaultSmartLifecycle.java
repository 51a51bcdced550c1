package com.avast.business.config;

import org.springframework.context.SmartLifecycle;

/**
 * A lifecycle bean that Spring starts by itself once the context is refreshed. The infrastructure that the other
 * beans need, such as the shard databases, starts in an earlier phase.
 */
public interface DefaultSmartLifecycle extends SmartLifecycle {

    int INFRASTRUCTURE_PHASE = -100;

    @Override
    default int getPhase() {
        return 0;
    }
}
