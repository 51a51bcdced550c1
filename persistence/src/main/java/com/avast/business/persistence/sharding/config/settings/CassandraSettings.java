/*
 * Holds the settings for connecting to a Cassandra cluster as a plain mutable bean: contact
 * points, port, credentials, data-centre choice, consistency, SSL trust store, keyspace and a
 * lazy-connect flag. Each field has a getter and a setter, and some fields start with defaults.
 * The two trust-store getters wrap their values in Optional, so callers can tell when a value was
 * never set.
 */
package com.avast.business.persistence.sharding.config.settings;

import com.datastax.driver.core.ConsistencyLevel;

import java.util.Optional;

/**
 * Bound under "cassandra": the connection to the cluster that holds the shard directory.
 */
public class CassandraSettings {

    /**
     * Comma-separated contact points.
     */
    private String contactPoints = "localhost";
    /**
     * Defaults to 9042, the standard port of Cassandra's native protocol.
     */
    private int port = 9042;
    private String dbUsername;
    private String dbPassword;
    /**
     * Null until set; the bean supplies no default data centre.
     */
    private String localDc;
    /**
     * A primitive int, so this is 0 unless it is configured.
     */
    private int usedHostsPerRemoteDc;
    /**
     * Used unless it is configured; LOCAL_QUORUM needs a majority of replicas in the local data
     * centre only.
     */
    private ConsistencyLevel consistencyLevel = ConsistencyLevel.LOCAL_QUORUM;
    /**
     * False by default; useSsl below reads it.
     */
    private boolean ssl;
    private String trustStorePath;
    private String trustStorePassword;
    /**
     * Defaults to the keyspace named "sharding".
     */
    private String keyspace = "sharding";
    private boolean lazyConnect;

    public String getContactPoints() {
        return contactPoints;
    }

    public void setContactPoints(String contactPoints) {
        this.contactPoints = contactPoints;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getDbUsername() {
        return dbUsername;
    }

    public void setDbUsername(String dbUsername) {
        this.dbUsername = dbUsername;
    }

    public String getDbPassword() {
        return dbPassword;
    }

    public void setDbPassword(String dbPassword) {
        this.dbPassword = dbPassword;
    }

    public String getLocalDc() {
        return localDc;
    }

    public void setLocalDc(String localDc) {
        this.localDc = localDc;
    }

    public int getUsedHostsPerRemoteDc() {
        return usedHostsPerRemoteDc;
    }

    public void setUsedHostsPerRemoteDc(int usedHostsPerRemoteDc) {
        this.usedHostsPerRemoteDc = usedHostsPerRemoteDc;
    }

    public ConsistencyLevel getConsistencyLevel() {
        return consistencyLevel;
    }

    public void setConsistencyLevel(ConsistencyLevel consistencyLevel) {
        this.consistencyLevel = consistencyLevel;
    }

    public boolean useSsl() {
        return ssl;
    }

    public void setSsl(boolean ssl) {
        this.ssl = ssl;
    }

    /**
     * Returns an empty Optional while no path has been set, rather than null.
     */
    public Optional<String> getTrustStorePath() {
        return Optional.ofNullable(trustStorePath);
    }

    public void setTrustStorePath(String trustStorePath) {
        this.trustStorePath = trustStorePath;
    }

    /**
     * Like the path, an unset password comes back as an empty Optional.
     */
    public Optional<String> getTrustStorePassword() {
        return Optional.ofNullable(trustStorePassword);
    }

    public void setTrustStorePassword(String trustStorePassword) {
        this.trustStorePassword = trustStorePassword;
    }

    public String getKeyspace() {
        return keyspace;
    }

    public void setKeyspace(String keyspace) {
        this.keyspace = keyspace;
    }

    /**
     * False by default, since it is a primitive boolean that nothing initialises.
     */
    public boolean isLazyConnect() {
        return lazyConnect;
    }

    public void setLazyConnect(boolean lazyConnect) {
        this.lazyConnect = lazyConnect;
    }
}
