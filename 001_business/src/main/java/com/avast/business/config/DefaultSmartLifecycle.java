package com.avast.business.config;

import org.springframework.context.SmartLifecycle;

/**
 * A lifecycle bean that Spring starts by itself once the context is refreshed.
 */
public interface DefaultSmartLifecycle extends SmartLifecycle {
}
