/*
 * Holds connection pool limits and timeouts, filled in one of two ways: Spring Boot binds
 * db-connection-pool.* properties through the no-argument constructor and the setters, or code
 * uses the Builder. The field initialisers act as defaults only on the first path. The builder
 * path copies every value from the Builder, whose own fields start at zero.
 */
package com.avast.business.persistence.mybatis.settings;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import java.util.concurrent.TimeUnit;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "db-connection-pool")
public class DbConnectionPoolSettings {

    /**
     * Defaults: 100 active and 100 idle connections, connections gained three at a time, and a
     * 2,000 ms checkout limit.
     */
    private int maximumActiveConnections = 100;
    private int maximumIdleConnections = 100;
    private int acquireIncrement = 3;
    private long maximumCheckoutTimeMillis = 2_000;
    /**
     * One hour converted to milliseconds, 3,600,000.
     */
    private long maximumConnectionIdleTimeMillis = MILLISECONDS.convert(1, TimeUnit.HOURS);

    public DbConnectionPoolSettings() {
        // keeps the default settings
    }

    /**
     * Overwrites all five defaults, so a value never set on the Builder arrives here as 0, not as
     * the default above; for example, building with only withMaximumActiveConnections(10) yields
     * 10 active and 0 idle connections.
     */
    public DbConnectionPoolSettings(final Builder builder) {
        this.maximumActiveConnections = builder.maximumActiveConnections;
        this.maximumIdleConnections = builder.maximumIdleConnections;
        this.acquireIncrement = builder.acquireIncrement;
        this.maximumCheckoutTimeMillis = builder.maximumCheckoutTimeMillis;
        this.maximumConnectionIdleTimeMillis = builder.maximumConnectionIdleTimeMillis;
    }

    public int getMaximumActiveConnections() {
        return maximumActiveConnections;
    }

    public void setMaximumActiveConnections(final int maximumActiveConnections) {
        this.maximumActiveConnections = maximumActiveConnections;
    }

    public int getMaximumIdleConnections() {
        return maximumIdleConnections;
    }

    public void setMaximumIdleConnections(final int maximumIdleConnections) {
        this.maximumIdleConnections = maximumIdleConnections;
    }

    public int getAcquireIncrement() {
        return acquireIncrement;
    }

    public void setAcquireIncrement(final int acquireIncrement) {
        this.acquireIncrement = acquireIncrement;
    }

    public long getMaximumCheckoutTimeMillis() {
        return maximumCheckoutTimeMillis;
    }

    public void setMaximumCheckoutTimeMillis(final long maximumCheckoutTimeMillis) {
        this.maximumCheckoutTimeMillis = maximumCheckoutTimeMillis;
    }

    public long getMaximumConnectionIdleTimeMillis() {
        return maximumConnectionIdleTimeMillis;
    }

    public void setMaximumConnectionIdleTimeMillis(final long maximumConnectionIdleTimeMillis) {
        this.maximumConnectionIdleTimeMillis = maximumConnectionIdleTimeMillis;
    }

    /**
     * Entry point for the builder path; chain the with* calls and finish with build().
     */
    public static Builder newConnectionPoolConfiguration(){
        return new Builder();
    }

    /**
     * Each build() copies the current values into a new settings object, so later with* calls
     * leave settings that were already built unchanged.
     */
    public static class Builder {
        private int maximumActiveConnections;
        private int maximumIdleConnections;
        private int acquireIncrement;
        private long maximumCheckoutTimeMillis;
        private long maximumConnectionIdleTimeMillis;

        public Builder withMaximumActiveConnections(int maximumActiveConnections) {
            this.maximumActiveConnections = maximumActiveConnections;
            return this;
        }

        public Builder withMaximumIdleConnections(int maximumIdleConnections) {
            this.maximumIdleConnections = maximumIdleConnections;
            return this;
        }

        public Builder withAcquireIncrement(int acquireIncrement) {
            this.acquireIncrement = acquireIncrement;
            return this;
        }

        public Builder withMaximumCheckoutTimeMillis(long maximumCheckoutTimeMillis) {
            this.maximumCheckoutTimeMillis = maximumCheckoutTimeMillis;
            return this;
        }

        public Builder withMaximumConnectionIdleTimeMillis(long maximumConnectionIdleTimeMillis) {
            this.maximumConnectionIdleTimeMillis = maximumConnectionIdleTimeMillis;
            return this;
        }

        public DbConnectionPoolSettings build(){
            return new DbConnectionPoolSettings(this);
        }
    }
}
