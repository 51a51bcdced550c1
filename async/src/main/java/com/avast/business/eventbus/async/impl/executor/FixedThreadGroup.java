/*
 * Keeps a fixed number of worker threads alive in one named ThreadGroup, each running a fresh
 * Runnable from the TaskFactory. A Timer checks the group's active count on every monitoring
 * period and starts one replacement thread per check when too few are alive. stop cancels the
 * timer before terminating the threads, so no replacement is started during shutdown.
 */
package com.avast.business.eventbus.async.impl.executor;

import com.avast.business.assertion.ArgumentAssertion;
import com.avast.business.concurrent.ThreadTerminator;
import com.avast.business.config.LifecycleComponent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A group of same threads that maintains a fixed number of threads.
 * It checks number of live threads in a time interval
 * and starts a new thread when fewer threads than required are alive.
 */
public class FixedThreadGroup implements LifecycleComponent {

    private static final Logger LOGGER = LoggerFactory.getLogger(FixedThreadGroup.class);

    private final ThreadGroup threadGroup;
    private final Timer monitoringTimer;

    private FixedThreadGroup(ThreadGroup threadGroup, Timer monitoringTimer) {
        this.threadGroup = threadGroup;
        this.monitoringTimer = monitoringTimer;
    }

    public static FixedThreadGroup newStartedThreadGroup(
            final String threadGroupName,
            final int numberOfThreads,
            final TaskFactory taskFactory,
            final int monitoringPeriodSeconds) {
        ArgumentAssertion.mustNotBeNullOrEmpty(threadGroupName, "ThreadGroupName");
        ArgumentAssertion.mustNotBeNull(taskFactory, "TaskFactory");

        // The named group is what lets the monitor count live workers and lets stop terminate them
        // together.
        final ThreadGroup threadGroup = new ThreadGroup(threadGroupName);

        for (int i = 0; i < numberOfThreads; i++) {
            Thread thread = new Thread(threadGroup, taskFactory.newInstance());
            thread.start();
        }

        Timer timer = new Timer();
        // Timer needs a period above zero, so monitoringPeriodSeconds must be at least 1.
        timer.schedule(
                new MonitoringTask(threadGroup, taskFactory, numberOfThreads),
                TimeUnit.SECONDS.toMillis(monitoringPeriodSeconds),
                TimeUnit.SECONDS.toMillis(monitoringPeriodSeconds));

        return new FixedThreadGroup(threadGroup, timer);
    }

    @Override
    public void stop() {
        monitoringTimer.cancel();
        ThreadTerminator.tryTerminateThreadGroup(threadGroup);
    }

    @Override
    public boolean isRunning() {
        // True while any worker is alive, even if fewer than the required number are.
        return threadGroup.activeCount() > 0;
    }

    private static final class MonitoringTask extends TimerTask {

        private final ThreadGroup threadGroup;
        private final TaskFactory taskFactory;
        private final int numberOfThreads;

        private MonitoringTask(ThreadGroup threadGroup, TaskFactory taskFactory, int numberOfThreads) {
            this.threadGroup = threadGroup;
            this.taskFactory = taskFactory;
            this.numberOfThreads = numberOfThreads;
        }

        @Override
        public void run() {
            // At most one thread is added per check: with 4 required and 2 dead, the count is
            // restored after two periods.
            if (threadGroup.activeCount() < numberOfThreads) {
                Thread thread = new Thread(threadGroup, taskFactory.newInstance());
                thread.start();
                LOGGER.debug("Invalid number of worker threads. Creating new one.");
            }
        }
    }

}
