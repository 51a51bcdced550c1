package com.avast.business.web.configuration.thread;

import com.avast.business.execution.ExecutionEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Custom thread pool that extends {@link CloudThreadPool} to flush the execution environment after each task,
 * additionally checking queue/task lifespan, JMX and dynamic size adjustment.
 **/
public class ThreadPoolExecutor extends CloudThreadPool {

    public ThreadPoolExecutor(int startCorePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit keepAliveUnit, BlockingQueue<Runnable> workQueue,
                              int maxTasksAgeMillis, String poolName, String jmxName) {
        super(startCorePoolSize, maximumPoolSize, keepAliveTime, keepAliveUnit, workQueue, maxTasksAgeMillis, poolName, jmxName);
    }

    /**
     * ExecutionEnvironment is flushed to clean task context values after each task.
     */
    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        // Runs after the parent hook, on the same worker thread, so task context values do not
        // reach the next task on that thread.
        super.afterExecute(r, t);
        ExecutionEnvironment.flush();
    }

}
