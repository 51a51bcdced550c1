package com.avast.business.web.configuration.thread;

import com.google.common.util.concurrent.RateLimiter;

import java.lang.management.ManagementFactory;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Custom thread pool with queue task lifespan awareness, JMX and dynamic size adjustment.
 * <p>
 * CloudThreadPool extends {@link java.util.concurrent.ThreadPoolExecutor} to implement special logic.
 * <p>
 * It starts monitoring threads to check:
 * <li> If the task at the head of the queue is older than <code>maxTasksAgeMillis</code> milliseconds.
 * <li> The load of the pool.
 * <p>
 * If too old tasks are detected, the core size of the pool is raised, up to the maximum pool size.
 * <p>
 * If fewer than 75% of the core threads are active, the core size is reduced to 75% of its current value.
 * <p>
 * The core size is never reduced below the initial <code>startCorePoolSize</code>.
 * <p>
 * JMX is supported. JMX name is declared within the constructor.
 **/
@SuppressWarnings("serial")
public class CloudThreadPool extends java.util.concurrent.ThreadPoolExecutor implements CloudThreadPoolMBean {

	private static Logger LOGGER = LoggerFactory.getLogger(CloudThreadPool.class);

	public static final int DEFAULT_CORE_POOL_SIZE = 50;

	protected long keepAliveTime;
	protected TimeUnit keepAliveUnit;

	private ScheduledExecutorService scheduler;

	private ScheduledExecutorService keepaliveMonitoring;

	private ScheduledFuture<?> keepaliveMonitoringTask;

	private ScheduledExecutorService queueMonitoring;

	private ScheduledFuture<?> queueMonitoringTask;

	private final ObjectName jmxObjectName;

	protected final BlockingQueue<Runnable> workQueue;

	private final AtomicLong rejectedCounter = new AtomicLong();

	private final String poolName;

	protected final RateLimiter rate = RateLimiter.create(5);

	private final ReentrantLock adjLock = new ReentrantLock();

	protected final AtomicLong timeoutedTasks = new AtomicLong(0);

	protected final int maxTasksAge;


	protected final int queueSize;
	protected final int startCorePoolSize;

	protected final AtomicLong lastChecked = new AtomicLong(0);

	/**
	 * Period in milliseconds of the queue watcher. It is also the minimum gap since the last
	 * checkQueue before the watcher checks again.
	 */
	protected final int coef = 100; // The monitoring runs every [default] min (see code) so we need to check more often

	public CloudThreadPool(int startCorePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit keepAliveUnit,
						   BlockingQueue<Runnable> workQueue, int maxTasksAgeMillis, String poolName, String jmxName) {
		// The parent gets a keep-alive of 0. The keepAliveTime argument sets the period of the
		// shrink monitor instead.
		super(startCorePoolSize, maximumPoolSize, 0, TimeUnit.SECONDS, workQueue, new NamedThreadFactory(poolName));
		this.startCorePoolSize = startCorePoolSize;
		this.keepAliveTime = keepAliveTime;
		this.keepAliveUnit = keepAliveUnit;
		this.workQueue = workQueue;
		this.maxTasksAge = maxTasksAgeMillis;
		this.poolName = poolName;
		// Counts each rejection for JMX before AbortPolicy throws RejectedExecutionException.
		this.setRejectedExecutionHandler(new java.util.concurrent.ThreadPoolExecutor.AbortPolicy() {
			@Override
			public void rejectedExecution(final Runnable r, final java.util.concurrent.ThreadPoolExecutor executor) {
				rejectedCounter.incrementAndGet();
				super.rejectedExecution(r, executor);
			}
		});
		// A duplicate or malformed JMX name makes the constructor throw a RuntimeException.
		this.jmxObjectName = registerJMX(jmxName);
		planMonitorThread();
		// Queue capacity, e.g. 0 queued plus 10000 remaining gives 10000. A zero-capacity queue
		// disables checkQueue.
		this.queueSize = workQueue.size() + workQueue.remainingCapacity();
	}

	/**
	 * The first call starts a scheduler that restarts both monitors every minute if they have
	 * stopped. Later calls, from setKeepAliveTime, cancel the shrink monitor, shut its executor
	 * down and schedule a new one with the current keep-alive. All of them stop when the pool
	 * terminates.
	 */
	private void planMonitorThread() {
		// The monitor of the adjLock object is separate from adjLock.lock(), which guards
		// resizing, so the two do not exclude each other.
		synchronized (adjLock) {
			if (keepaliveMonitoringTask != null) {
				keepaliveMonitoringTask.cancel(false);
				keepaliveMonitoring.shutdown();
			} else {
				// Run initial check runnable and plan regular check in the future
				scheduler = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors());
				// Runs at once, then every minute.
				scheduler.scheduleAtFixedRate(new Runnable() {
					@Override
					public void run() {
						synchronized (adjLock) {
							// A run that waited for the lock while the pool shut down plans nothing.
							if (isShutdown()) {
								return;
							}

							// A periodic task is done only once it is cancelled or has thrown. In
							// that case it is planned again here.
							if (keepaliveMonitoringTask == null || keepaliveMonitoringTask.isDone()) {
								planMonitorThread();
							}

							if (queueMonitoringTask == null || queueMonitoringTask.isDone()) {
								if (queueMonitoring != null) {
									queueMonitoring.shutdown();
								}
								queueMonitoring = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("cloudthreadpool-queueMonitoring"));
								queueMonitoringTask = queueMonitoring.scheduleAtFixedRate(new Runnable() {
											@Override
											public void run() {
												LOGGER.trace("Watcher thread running");
												// Skipped when beforeExecute already checked within
												// the last 100 ms. This keeps the age check running
												// while no tasks start.
												if ((System.currentTimeMillis() - lastChecked.get()) >= coef) {
													checkQueue();
												}
											}
										}, 1000, coef, TimeUnit.MILLISECONDS);
							}

						}
					}
				}, 0, 1, TimeUnit.MINUTES);
			}

			// The first run comes after one keep-alive period, and then it repeats at that period.
			keepaliveMonitoring = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("cloudthreadpool-monitoring"));
			keepaliveMonitoringTask = keepaliveMonitoring.scheduleAtFixedRate(new Runnable() {
						@Override
						public void run() {
							LOGGER.debug("Checking optimal threadpool size");

							// E.g. core 80 gives c = 60. The pool shrinks to 60 only if fewer than
							// 60 threads are active and 60 exceeds startCorePoolSize, so the core
							// never drops to or below the start size.
							final int c = (int) (getCorePoolSize() * 0.75);
							if (getActiveCount() < c && c > CloudThreadPool.this.startCorePoolSize) {
								adjLock.lock();
								try {
									// check the number of running threads and reduce core size if running threads are only 75% of current corePoolSize
									CloudThreadPool.this.setCorePoolSize(c);
									LOGGER.info("Reducing number or cloudpool threads to " + c);
								} finally {
									adjLock.unlock();
								}
							}
							if (LOGGER.isDebugEnabled()) {
								final int poolSize = getPoolSize();
								// Shown as a share of the current pool size, or 0 when the pool is
								// empty, which avoids dividing by zero.
								LOGGER.debug("Active threads: " + getActiveCount() + " (" + (poolSize > 0 ? 100 * getActiveCount() / poolSize : 0) + "%)");
							}
						}
					}, keepAliveTime, keepAliveTime, keepAliveUnit);
		}
	}


	private ObjectName registerJMX(String jmxName) {
		try {
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			ObjectName threadPoolName = new ObjectName(jmxName);
			mbs.registerMBean(this, threadPoolName);
			return threadPoolName;
		} catch ( InstanceAlreadyExistsException | MalformedObjectNameException | MBeanRegistrationException | NotCompliantMBeanException e) {
			throw new RuntimeException(e);
		}
	}


	/**
	 * Once the pool has terminated, its monitors are shut down and its MBean is unregistered.
	 */
	@Override
	protected void terminated() {
		synchronized (adjLock) {
			scheduler.shutdownNow();
			keepaliveMonitoring.shutdownNow();
			if (queueMonitoring != null) {
				queueMonitoring.shutdownNow();
			}
		}
		try {
			ManagementFactory.getPlatformMBeanServer().unregisterMBean(jmxObjectName);
		} catch (InstanceNotFoundException | MBeanRegistrationException e) {
			LOGGER.warn("Unable to unregister the pool's MBean", e);
		}
		super.terminated();
	}

	@Override
	protected void beforeExecute(Thread thread, Runnable r) {
		// Runs on every task start, so checks follow the load.
		checkQueue();
		super.beforeExecute(thread, r);
	}

	/**
	 * Checks queue size and age of tasks.
	 * Raises core pool threads when there are too old tasks in queue
	 */
	private void checkQueue() {
		// Also prevents a division by zero in the fill percentage below.
		if (queueSize <= 0) {
			LOGGER.trace("Queue size is <=0, skipping the check");
			return;
		}
		lastChecked.set(System.currentTimeMillis());
		LOGGER.trace("Checking the queue");
		try {
			final Runnable head = workQueue.peek();
			// submit wraps the task in a FutureTask from AbstractExecutorService, so only tasks
			// queued through execute are age-checked.
			if (head != null && head instanceof CloudThreadPool.WrappedTask) {
				final long age = ((WrappedTask) head).getAge();
				if (age >= maxTasksAge) {
					long t = timeoutedTasks.incrementAndGet();
					LOGGER.debug("Too old task in queue detected (" + age + " ms, timeoutedTasks=" + t + ")");
					// lock
					adjLock.lock();
					try {
						// Adjust pool size every 100 timeouted tasks or if at least five times older than the max age
						if (t % 100 == 0 || age / maxTasksAge >= 5) {
							boolean canRaise = getCorePoolSize() < getMaximumPoolSize();
							if (canRaise) {
								// Grows by one thread, or by two once the 5-per-second rate limit
								// is used up, and never beyond the maximum.
								int thsCount = getCorePoolSize() + 1;
								if (!rate.tryAcquire()) {
									// Add one more thread when the rate limit is exceeded
									thsCount++;
								}
								thsCount = Math.min(thsCount, getMaximumPoolSize());
								setCorePoolSize(thsCount);
								if (LOGGER.isDebugEnabled()) {
									LOGGER.info("Slow processing detected, raising number of cloudpool threads to " + thsCount + "  (timeoutedTasks=" + t + ")");
								} else {
									LOGGER.info("Slow processing detected, raising number of cloudpool threads to " + thsCount);
								}
							} else {
								LOGGER.warn("Cloudpool is on maximum " + getMaximumPoolSize() + " threads active!");
							}
						}
					} finally {
						adjLock.unlock();
					}
				}

			}
			// queue filling watch
			final int size = workQueue.size();
			// E.g. 3500 queued of 10000 gives 35%, which logs a warning.
			final int filledPerc = 100 * size / queueSize;
			if (filledPerc > 30) {
				LOGGER.warn("Queue is " + filledPerc + "% full (" + size + " tasks)");
			} else {
				LOGGER.trace("Queue is " + filledPerc + "% full (" + size + " tasks)");
			}
		} catch (Exception e) {
			// just log when fails on queue content / age processing
			LOGGER.warn("Error while detecting tasks age", e);
		}
	}

	@Override
	public void execute(Runnable command) {
		// Every execute and submit path wraps the task, which gives it a creation time and thread
		// naming.
		super.execute(wrap(command));
	}

	@Override
	public Future<?> submit(Runnable task) {
		return super.submit(wrap(Executors.callable(task)));
	}

	@Override
	public <T> Future<T> submit(Runnable task, T result) {
		return super.submit(wrap(Executors.callable(task, result)));
	}

	@Override
	public <T> Future<T> submit(Callable<T> task) {
		return super.submit(wrap(task));
	}

	/**
	 * Renames the worker thread to poolName:task while the call runs. The old name is restored
	 * only if the rename succeeded.
	 */
	private <T> Callable<T> wrap(Callable<T> task) {
		return new Callable<T>() {
			@Override
			public T call() throws Exception {
				final Thread currentThread = Thread.currentThread();
				final String oldThreadName = currentThread.getName();
				final String newThreadName = poolName + ":" + task.toString();

				boolean renamed = false;
				if (!oldThreadName.equals(newThreadName)) {
					try {
						currentThread.setName(newThreadName);
						renamed = true;
					} catch (SecurityException e) {
						LOGGER.debug("Failed to rename a thread due to security restriction.", e);
					}
				}

				try {
					return task.call();
				} finally {
					if (renamed) {
						currentThread.setName(oldThreadName);
					}
				}
			}
		};
	}

	/**
	 * Exceptions are logged and swallowed, so afterExecute sees no throwable. submit wraps its
	 * Runnable as a Callable instead, so that its Future reports the exception.
	 */
	private WrappedTask wrap(final Runnable task) {
		final Callable<Object> wrap = wrap(() -> {
			task.run();
			return null;
		});
		// catch exceptions in runnables
		return new WrappedTask() {
			@Override
			public void run() {
				try {
					wrap.call();
				} catch (Exception e) {
					LOGGER.error("Error in task:", e);
				}
			}
		};
	}

	@Override
	public int getQueueSize() {
		return workQueue.size();
	}

	@Override
	public long getRejectedCount() {
		return rejectedCounter.get();
	}

	@Override
	public long getKeepAliveTime(TimeUnit unit) {
		// Reports the shrink monitor period kept here, not the parent's zero keep-alive.
		return unit.convert(keepAliveTime, keepAliveUnit);
	}

	@Override
	public void setKeepAliveTime(long time, TimeUnit unit) {
		// Only reschedules the shrink monitor. The keep-alive of the parent's worker threads stays
		// 0.
		this.keepAliveTime = time;
		this.keepAliveUnit = unit;
		planMonitorThread();
	}

	/**
	 * Runnable wrapper allowing millisecond accurate age measure
	 */
	abstract class WrappedTask implements Runnable {
		/**
		 * Set when execute or submit wraps the task, so the age includes the time spent waiting in
		 * the queue.
		 */
		private final long created = System.currentTimeMillis();

		public long getCreated() {
			return created;
		}

		public long getAge() {
			return System.currentTimeMillis() - created;
		}
	}

}
