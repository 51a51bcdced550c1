package com.avast.business.web.configuration.thread;

import java.util.concurrent.TimeUnit;

/**
 * Attributes exposed over JMX. getKeepAliveTime takes a parameter, so JMX exposes it as an
 * operation, not an attribute.
 */
public interface CloudThreadPoolMBean {
	/**
	 * Count of currently waiting tasks
	 */
	int getQueueSize();

	/**
	 * Have completed tasks count
	 */
	long getCompletedTaskCount();

	/**
	 * returns number of rejected jobs
	 * (number of jobs rejected because of full queue)
	 */
	long getRejectedCount();

	/**
	 * Core number of threads in pool
	 */
	int getCorePoolSize();

	/**
	 * Max number of threads in pool
	 */
	int getMaximumPoolSize();

	/**
	 * Idle threads keep alive time if occupied maximum of threads
	 */
	long getKeepAliveTime(TimeUnit timeUnit);

	/**
	 * The current number of threads in the pool.
	 */
	int getPoolSize();

	/**
	 * The approximate number of threads that are actively executing tasks.
	 */
	int getActiveCount();

	/**
	 * The largest number of threads that have ever simultaneously been in the pool.
	 */
	int getLargestPoolSize();

	/**
	 * The approximate total number of tasks that have been scheduled for execution.
	 */
	long getTaskCount();
	
}
