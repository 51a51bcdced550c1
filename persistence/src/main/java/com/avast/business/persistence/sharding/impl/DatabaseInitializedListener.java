package com.avast.business.persistence.sharding.impl;

/**
 * Listener interface for database initialization event.
 * 
 */
public interface DatabaseInitializedListener {

    /**
     * Fired when the database initialization is performed.
     */
    void onInitialized();

}
