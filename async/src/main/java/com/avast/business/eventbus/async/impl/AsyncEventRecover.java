/*
 * Task that the bus's recovery scheduler runs repeatedly, when enabled.
 */
package com.avast.business.eventbus.async.impl;

public interface AsyncEventRecover {
    void execute();
}
