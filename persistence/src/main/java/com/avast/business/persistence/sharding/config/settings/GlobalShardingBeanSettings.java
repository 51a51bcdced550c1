/*
 * Holds the sharding.global properties that Spring Boot binds through the setters, with a local
 * default for every host, port and database URL. They are exposed through the
 * GlobalShardingSettings interface, and GlobalShardingFactory passes this bean to
 * GlobalShardOnlyShardingService. The shard context is kept as text and converted to a
 * ShardContext only when shardContext() is called.
 */
package com.avast.business.persistence.sharding.config.settings;

import com.avast.bc.sharding.global.GlobalShardingSettings;
import com.avast.bc.sharding.model.ByteStringShardContext;
import com.avast.bc.sharding.model.ShardContext;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "sharding.global")
public class GlobalShardingBeanSettings implements GlobalShardingSettings {

    /**
     * Defaults apply whenever a property is absent; the client, service and scheduler endpoints
     * all default to localhost, on three different ports.
     */
    private String clientHost = "localhost";
    private Integer clientPort = 8080;
    private String serviceHost = "localhost";
    private Integer servicePort = 5555;
    private String schedulerHost = "localhost";
    private Integer schedulerPort = 7777;
    private String dbUrl = "localhost:5432/business-console";
    /**
     * Kept in its dashed form as configured, and getShardContext returns it unchanged so the
     * binder can read and write it.
     */
    private String shardContext = "00000000-0000-0000-0000-000000000001";

    public String getShardContext() {
        return shardContext;
    }

    public void setShardContext(String shardContext) {
        this.shardContext = shardContext;
    }

    @Override
    public ShardContext<?> shardContext() {
        // Strips every dash before parsing and builds a new context on each call, so a configured
        // "ab-cd" is parsed as "abcd".
        return ByteStringShardContext.fromString(this.shardContext.replace("-", ""));
    }

    @Override
    public String getClientHost() {
        return clientHost;
    }

    public void setClientHost(String clientHost) {
        this.clientHost = clientHost;
    }

    @Override
    public Integer getClientPort() {
        return clientPort;
    }

    public void setClientPort(Integer clientPort) {
        this.clientPort = clientPort;
    }

    @Override
    public String getServiceHost() {
        return serviceHost;
    }

    public void setServiceHost(String serviceHost) {
        this.serviceHost = serviceHost;
    }

    @Override
    public Integer getServicePort() {
        return servicePort;
    }

    public void setServicePort(Integer servicePort) {
        this.servicePort = servicePort;
    }

    @Override
    public String getSchedulerHost() {
        return schedulerHost;
    }

    public void setSchedulerHost(String schedulerHost) {
        this.schedulerHost = schedulerHost;
    }

    @Override
    public Integer getSchedulerPort() {
        return schedulerPort;
    }

    public void setSchedulerPort(Integer schedulerPort) {
        this.schedulerPort = schedulerPort;
    }

    @Override
    public String getDbUrl() {
        return dbUrl;
    }

    public void setDbUrl(String dbUrl) {
        this.dbUrl = dbUrl;
    }
}
