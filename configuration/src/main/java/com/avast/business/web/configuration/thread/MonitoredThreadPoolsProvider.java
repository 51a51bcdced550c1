/*
 * Supplies a set of MonitoredThreadPool entries, each naming a pool.
 */
package com.avast.business.web.configuration.thread;

import java.util.Set;

/**
 * Provider of {@link MonitoredThreadPool}
 */
public interface MonitoredThreadPoolsProvider {
	Set<MonitoredThreadPool> getMonitoredThreadPools(); 
}
