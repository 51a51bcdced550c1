package com.avast.business.config;

/**
 * All supported application profiles.
 * CLOUD_ONLY is the negated expression "!on-premise". It matches whenever ON_PREMISE is
 * inactive, so it only works where profile expressions are evaluated. The other constants are
 * plain profile names.
 */
public interface ApplicationProfile {
    String LOCAL = "local";

    /**
     * Profile for mocking of on premise authentication and user provider.
     */
    String ON_PREMISE = "on-premise";

    /**
     * Profile for the offline on premise authentication.
     */
    String ON_PREMISE_OFFLINE = "on-premise-offline";

    /**
     * Profile for running cloud-only modules. Does not scan configurations for on-premise purposes.
     */
    String CLOUD_ONLY = "!on-premise";

    /**
     * Profile for Spring Boot to manipulate with context bean creation only for offline running.
     */
    String OFFLINE = "offline";

    /**
     * Profile that should be set only on development environments and whenever we need user provider to populate additional information from avast-user-provider database.
     */
    String USER_PROVIDER_DEVELOPMENT = "user-provider-dev";

    /**
     * Profile that enables support of sharding - company is distributed using some method and every shard contains a group of companies.
     */
    String SHARDING_GLOBAL = "sharding-global";

    /**
     * Profile that enables sharding via Cassandra library.
     */
    String SHARDING_CASSANDRA = "sharding-cassandra";
}
