/*
 * Supplies a fresh Runnable each time a worker thread is started.
 */
package com.avast.business.eventbus.async.impl.executor;

public interface TaskFactory {

    Runnable newInstance();

}
