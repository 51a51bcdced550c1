package com.avast.business.platform.releaseinfo.event;

import com.avast.business.eventbus.Event;

import java.time.Instant;

/**
 * Published once the release info catalogue has been loaded anew.
 */
public class ReleaseInfoLoadedEvent implements Event {

    private final Instant timestamp = Instant.now();

    @Override
    public Instant getTimestamp() {
        return timestamp;
    }
}
