package com.avast.business.eventbus;

import java.time.Instant;

/**
 * Base interface for user defined events.
 */
public interface Event {

    /**
     * Time of the event (moment of the creation).
     * 
     * @return <code>java.time.Instant</code> object holding the time information
     */
    Instant getTimestamp();

}
