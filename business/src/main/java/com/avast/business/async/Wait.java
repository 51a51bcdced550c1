package com.avast.business.async;

import com.avast.business.exception.BusinessConsoleException;

import java.util.Optional;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Util for waiting to complete.
 * @param <T> the type of the expected result object
 */
public class Wait<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(Wait.class);

    private final SafeSupplier<T> retryCommand;
    private final Predicate<T> condition;
    private final int maxRetries;
    private final int retryInterval;

    private Wait(WaitBuilder<T> waitBuilder) {
        this.retryCommand = waitBuilder.retryCommand;
        this.condition = waitBuilder.condition;
        this.maxRetries = waitBuilder.maxRetries;
        this.retryInterval = waitBuilder.retryInterval;
    }

    /**
     * Make a new builder for {@link Wait} utility class.
     * @param <T> the type of the expected result object
     * @return new instance of builder for {@link Wait} utility class
     */
    public static <T> WaitBuilder<T> newWait() {
        return new WaitBuilder<>();
    }

    /**
     * Executes a command and wait to complete expected condition.
     * @return the result of the last command call if the condition was met, empty otherwise
     * @throws BusinessConsoleException some exception
     */
    private Optional<T> doWait() throws BusinessConsoleException {
        // count counts calls, not retries. The command runs at least once, even when maxRetries is
        // 0 or negative, and at most max(1, maxRetries) times.
        int count = 0;
        boolean conditionMet = false;
        T result = null;
        do {
            count += 1;
            // An exception from the command ends the wait at once; it is not retried.
            result = retryCommand.get();
            conditionMet = condition.test(result);
            // Sleeps only when another call will follow, so there is no pause after success or
            // after the last call. With the defaults there are at most 10 calls and 9 sleeps,
            // about 900 ms.
            if(!conditionMet && (count < maxRetries)) {
                try {
                    LOGGER.debug("Waiting {} ms before re-trying the command.", retryInterval);
                    Thread.sleep(retryInterval);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored so callers can still see it. The wait then
                    // ends with an unchecked exception.
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e);
                }
            }
        } while (!conditionMet && (count < maxRetries));
        if(conditionMet) {
            // If the condition accepts a null result, the caller still gets empty, the same as
            // when the condition was never met.
            return Optional.ofNullable(result);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Util for building {@link Wait} utility.
     * @param <T> the type of the expected result object
     */
    public static class WaitBuilder<T> {
        private SafeSupplier<T> retryCommand;
        private Predicate<T> condition;
        /**
         * Defaults: 10 calls, 100 ms apart.
         */
        private int maxRetries = 10;
        private int retryInterval = 100;

        /**
         * Sets a command which is the subject of waiting.
         * @param retryCommand a command which is the subject of waiting
         * @return the instance of {@link WaitBuilder} for chaining
         */
        public WaitBuilder<T> retryCommand(SafeSupplier<T> retryCommand) {
            this.retryCommand = retryCommand;
            return this;
        }

        /**
         * Sets the expected condition due which is the command executed.
         * @param condition the expected condition
         * @return the instance of {@link WaitBuilder} for chaining
         */
        public WaitBuilder<T> until(Predicate<T> condition) {
            this.condition = condition;
            return this;
        }

        /**
         * Sets how many times should be the command tried to execute.
         * @param maxRetries the number of maximal retries
         * @return the instance of {@link WaitBuilder} for chaining
         */
        public WaitBuilder<T> withMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        /**
         * Sets an interval between command retries.
         * @param retryInterval an interval between the command retries.
         * @return the instance of {@link WaitBuilder} for chaining
         */
        public WaitBuilder<T> retryIntervalMillis(int retryInterval) {
            this.retryInterval = retryInterval;
            return this;
        }


        /**
         * Executes a command and wait to complete expected condition.
         * @return the result of the last command call if the condition was met, empty otherwise
         * @throws BusinessConsoleException some exception
         */
        public Optional<T> doWait() throws BusinessConsoleException {
            // Required parts are checked only here, so the setters can be chained in any order.
            if(retryCommand == null) {
                throw new IllegalStateException("retryCommand is required");
            }
            if(condition == null) {
                throw new IllegalStateException("condition is required");
            }
            // Each call builds a new Wait from the builder's current values.
            Wait<T> waitProcess = new Wait<>(this);
            return waitProcess.doWait();
        }
    }
}
