package com.avast.business.event;

/**
 * Marks an event that comes from another service.
 */
public interface ExternalEvent {
}
