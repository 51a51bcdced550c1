package com.avast.business.execution;

import java.time.Instant;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Generates new correlation IDs.
 */
public class CorrelationIdGenerator {

    private static AtomicLong counter = new AtomicLong(0);

    /**
     * Generates a new correlation ID.
     *
     * @return multi-threaded unique correlation id
     */
    public static String generate() {
        // A millisecond timestamp joined to a process-wide counter that starts at 1, so calls in
        // the same millisecond still differ.
        return Instant.now().toEpochMilli() + "-" + counter.incrementAndGet();
    }

}
