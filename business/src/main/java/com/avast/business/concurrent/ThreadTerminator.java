package com.avast.business.concurrent;

import com.avast.business.assertion.ArgumentAssertion;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Util for terminating threads
 */
public class ThreadTerminator {
    private static final Logger LOGGER = LoggerFactory.getLogger(ThreadTerminator.class);

    /**
     * Wait used by the overloads without a timeout: 5000 ms per thread or executor.
     */
    private static final int DEFAULT_SHUTDOWN_TIMEOUT_MILLIS = 5000;

    /**
     * Hide constructor
     */
    private ThreadTerminator() {
    }

    /**
     * Try terminate a thread by invoking it's {@link Thread#interrupt()} method, waiting max {@value DEFAULT_SHUTDOWN_TIMEOUT_MILLIS} ms to finish. Should be called
     * only on threads we're prepared to interrupt. Returns false if the thread could not be stopped. Completion of call to {@link Thread#interrupt()} does not mean the thread stops working, since it may ignore
     * interrupt or be stuck in a blocking call that does not throw or respect the interrupt status.
     *
     * @param thread thread to shutdown
     * @return true if thread execution has stopped.
     */
    public static boolean tryTerminateThread(final Thread thread) {
        return tryTerminateThread(thread, DEFAULT_SHUTDOWN_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
    }

    /**
     * Try terminate a thread by invoking it's {@link Thread#interrupt()} method, waiting max {@code timeout} with {@code timeUnit} to finish. Should be called
     * only on threads we're prepared to interrupt. Returns false if the thread could not be stopped. Completion of call to {@link Thread#interrupt()} does not mean the thread stops working, since it may ignore
     * interrupt or be stuck in a blocking call that does not throw or respect the interrupt status.
     *
     * @param thread   thread to shutdown
     * @param timeout  timeout to wait for shutdown
     * @param timeUnit time unit for the timeout
     * @return true if thread execution has stopped.
     */
    public static boolean tryTerminateThread(final Thread thread, final long timeout, final TimeUnit timeUnit) {
        ArgumentAssertion.mustNotBeNull(thread, "thread");
        ArgumentAssertion.mustNotBeNull(timeUnit, "timeUnit");

        // A thread that is not alive (never started or already finished) is not interrupted and
        // counts as stopped.
        if (thread.isAlive()) {
            thread.interrupt();
            try {
                // timedJoin waits only for a positive timeout; zero or less checks liveness right
                // away.
                timeUnit.timedJoin(thread, timeout);
            } catch (final InterruptedException e) {
                LOGGER.warn(String.format("Interrupted during shutdown of a thread: %s", thread.getName()), e);
                // Restores the caller's interrupt flag. The result then only reflects whether the
                // thread happens to be dead at this moment.
                Thread.currentThread().interrupt();
            }
        }
        return !thread.isAlive();
    }

    /**
     * Try terminate a thread group by invoking {@link Thread#interrupt()} method on all threads in this group , waiting max {@value DEFAULT_SHUTDOWN_TIMEOUT_MILLIS} ms to finish. Should be called
     * only on thread groups we're prepared to interrupt. Returns false if at least one thread could not be stopped or the thread group for a longer  than was considered safe. Completion of call to {@link Thread#interrupt()} does not mean the thread stops working, since it may ignore
     * interrupt or be stuck in a blocking call that does not throw or respect the interrupt status.
     *
     * @param threadGroup to group to terminate
     * @return true if all threads in the group has stopped.
     */
    public static boolean tryTerminateThreadGroup(final ThreadGroup threadGroup) {
        return tryTerminateThreadGroup(threadGroup, DEFAULT_SHUTDOWN_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
    }

    /**
     * Try terminate a thread group by invoking {@link Thread#interrupt()} method on all threads in this group, waiting max {@code timeout} with {@code timeUnit} to finish. Should be called
     * only on thread groups we're prepared to interrupt. Returns false if at least one thread could not be stopped or the thread group for a longer  than was considered safe. Completion of call to {@link Thread#interrupt()} does not mean the thread stops working, since it may ignore
     * interrupt or be stuck in a blocking call that does not throw or respect the interrupt status.
     *
     * @param threadGroup to group to terminate
     * @param timeout     timeout to wait for shutdown
     * @param timeUnit    time unit for the timeout
     * @return true if all threads in the group has stopped.
     */
    public static boolean tryTerminateThreadGroup(final ThreadGroup threadGroup, final long timeout, final TimeUnit timeUnit) {
        ArgumentAssertion.mustNotBeNull(threadGroup, "threadGroup");
        ArgumentAssertion.mustNotBeNull(timeUnit, "timeUnit");

        // Every thread is interrupted before any join, so all of them can wind down in parallel.
        threadGroup.interrupt();

        // activeCount is only an estimate, and threads can start before enumerate, which drops any
        // that don't fit and also walks subgroups. Ten times the count leaves room. An empty group
        // yields no threads and true.
        final Thread[] threads = new Thread[threadGroup.activeCount() * 10];
        final int threadCount = threadGroup.enumerate(threads);

        boolean allThreadsTerminated = true;
        // The timeout applies to each join, not to the whole group. Three live threads at 5000 ms
        // can wait about 15000 ms.
        for (int i = 0; i < threadCount; i++) {
            final Thread thread = threads[i];
            if (thread != null) {
                try {
                    timeUnit.timedJoin(thread, timeout);
                } catch (final InterruptedException e) {
                    LOGGER.warn(String.format("Interrupted during shutdown of a thread: %s", thread.getName()), e);
                    Thread.currentThread().interrupt();
                    // Unlike the single-thread method, an interrupt returns false at once, without
                    // joining the remaining threads.
                    return false;
                }
                // The loop keeps going after a live thread so every thread still gets its join.
                allThreadsTerminated &= !thread.isAlive();
            }
        }

        return allThreadsTerminated;
    }

    /**
     * Try orderly shutdown the ExecutorService by invoking {@link ExecutorService#shutdown()} method, waiting max {@value DEFAULT_SHUTDOWN_TIMEOUT_MILLIS} ms to finish.
     * Call to shutdown() could be called only on executor services which we're prepared to shutdown.
     * This function will return false if unable to terminate the executor service and true otherwise.
     *
     * @param executorService ExecutorService to shutdown
     * @return true if execution has actually terminated; if the test fails false.
     */
    public static boolean tryShutdownExecutor(final ExecutorService executorService) {
        return tryShutdownExecutor(executorService, DEFAULT_SHUTDOWN_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
    }

    /**
     * Try orderly shutdown the ExecutorService by invoking {@link ExecutorService#shutdown()} method, waiting max {@code timeout} with {@code timeUnit} to finish.
     * Call to shutdown() could be called only on executor services which we're prepared to shutdown.
     * This function will return false if unable to terminate the executor service and true otherwise.
     *
     * @param executorService ExecutorService to shutdown
     * @param timeout         timeout to wait for shutdown
     * @param timeUnit        time unit for the timeout
     * @return true if execution has actually terminated; if the test fails false.
     */
    public static boolean tryShutdownExecutor(final ExecutorService executorService, final long timeout, final TimeUnit timeUnit) {
        ArgumentAssertion.mustNotBeNull(executorService, "executorService");

        // Already terminated: returns early without calling shutdown().
        if (executorService.isTerminated()) {
            return true;
        }
        executorService.shutdown();
        boolean terminated = false;
        try {
            // If interrupted, terminated stays false, so shutdownNow() still runs below.
            terminated = executorService.awaitTermination(timeout, timeUnit);
        } catch (final InterruptedException e) {
            LOGGER.warn(" ExecutorService interrupted during shutdown.", e);
            Thread.currentThread().interrupt();
        }

        if (!terminated) {
            // shutdownNow() interrupts running tasks and returns the queued ones, which are only
            // counted and then dropped. The result stays false even if tasks end right after.
            final List<Runnable> runnables = executorService.shutdownNow();
            LOGGER.warn("Could not terminate ExecutorService, tried shutdownNow(). The following number of tasks were awaiting execution: {}.", runnables.size());
        }

        return terminated;
    }
}
