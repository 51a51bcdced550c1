package com.avast.business.web.configuration.thread;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Reports the program's {@link MonitoredThreadPool} beans; there are none unless the program declares them.
 */
@Named
public class BeanMonitoredThreadPoolsProvider implements MonitoredThreadPoolsProvider {

	private final Set<MonitoredThreadPool> monitoredThreadPools;

	@Inject
	public BeanMonitoredThreadPoolsProvider(List<MonitoredThreadPool> monitoredThreadPools) {
		this.monitoredThreadPools = new HashSet<>(monitoredThreadPools);
	}

	@Override
	public Set<MonitoredThreadPool> getMonitoredThreadPools() {
		return monitoredThreadPools;
	}
}
