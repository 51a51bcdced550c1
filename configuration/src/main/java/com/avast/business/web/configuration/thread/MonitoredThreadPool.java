/*
 * Names a thread pool and the JMX object name it registers under.
 */
package com.avast.business.web.configuration.thread;

import javax.inject.Named;

@Named
public interface MonitoredThreadPool {
	String getThreadPoolName();
	String getJmxName();
}
