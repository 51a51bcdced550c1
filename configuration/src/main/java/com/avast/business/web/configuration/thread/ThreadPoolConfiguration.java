/*
 * Holds the sizing, queue capacity, task age limit and keep-alive for one thread pool, with its
 * name and JMX name copied from a MonitoredThreadPool. EndpointSettings feeds these values into
 * its executor, which reads the names through getName and getJmxName.
 */
package com.avast.business.web.configuration.thread;

import javax.validation.constraints.NotEmpty;

public class ThreadPoolConfiguration {

	@NotEmpty
	private String name;

	@NotEmpty
	private String jmxName;

	/**
	 * Defaults give 10 core and 200 maximum threads, a 10,000-slot queue, a 5,000 ms task age
	 * limit and 60 seconds of keep-alive.
	 */
	private int coreThreads = 10;

	private int maxThreads = 200;

	/**
	 * Maximum queue capacity
	 */
	private int queueSize = 10000;

	/**
	 * Maximum age of queued task
	 */
	private int maxTaskAgeMillis = 5000;

	/**
	 * Thread pool idle threads keep alive time if occupied maximum of threads
	 */
	private long keepAliveTimeSeconds = 60;

	public ThreadPoolConfiguration(){}

	/**
	 * Copies the names once, so later values from the MonitoredThreadPool are not seen; a null
	 * argument throws NullPointerException.
	 */
	public ThreadPoolConfiguration(int coreThreads, int maxThreads, int queueSize, int maxTaskAgeMillis, long keepAliveTimeSeconds, MonitoredThreadPool monitoredThreadPool) {
		this.name = monitoredThreadPool.getThreadPoolName();
		this.jmxName = monitoredThreadPool.getJmxName();
		this.coreThreads = coreThreads;
		this.maxThreads = maxThreads;
		this.queueSize = queueSize;
		this.maxTaskAgeMillis = maxTaskAgeMillis;
		this.keepAliveTimeSeconds = keepAliveTimeSeconds;
	}

	public int getCoreThreads() {
		return coreThreads;
	}

	public void setCoreThreads(int coreThreads) {
		this.coreThreads = coreThreads;
	}

	public int getMaxThreads() {
		return maxThreads;
	}

	public void setMaxThreads(int maxThreads) {
		this.maxThreads = maxThreads;
	}

	public int getQueueSize() {
		return queueSize;
	}

	public void setQueueSize(int queueSize) {
		this.queueSize = queueSize;
	}

	public String getName() {
		return name;
	}

	/**
	 * The only setter for name and jmxName; both come from one object, so they cannot be set
	 * separately.
	 */
	public void setMonitoring(MonitoredThreadPool monitoring) {
		this.name = monitoring.getThreadPoolName();
		this.jmxName = monitoring.getJmxName();
	}

	public String getJmxName() {
		return jmxName;
	}

	public int getMaxTaskAgeMillis() {
		return maxTaskAgeMillis;
	}

	public void setMaxTaskAgeMillis(int maxTaskAgeMillis) {
		this.maxTaskAgeMillis = maxTaskAgeMillis;
	}

	public long getKeepAliveTimeSeconds() {
		return keepAliveTimeSeconds;
	}

	public void setKeepAliveTimeSeconds(long keepAliveTimeSeconds) {
		this.keepAliveTimeSeconds = keepAliveTimeSeconds;
	}
}
