package com.avast.business.config;

/**
 * All the components that listens for the Lifecycle & Jetty server implements this interface.
 */
public interface LifecycleComponent {
    /**
     * Start all components.
     */
    default void start() {
    }

    /**
     * Stop all components.
     */
    default void stop() {
    }

    /**
     * Tells whether the component is running.
     *
     * @return {@code true} if the component is running; {@code false} by default
     */
    default boolean isRunning() {
        // The default reports not running even after the default start(). Implementers that track
        // state need to override this as well.
        return false;
    }
}
