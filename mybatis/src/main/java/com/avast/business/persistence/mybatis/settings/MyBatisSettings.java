/*
 * Binds MyBatis settings from my-batis.* properties, defaulting to a PostgreSQL driver and a
 * configuration file on the classpath. Because ignoreUnknownFields is false, a my-batis key that
 * matches no property here makes binding fail instead of being dropped.
 */
package com.avast.business.persistence.mybatis.settings;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "my-batis", ignoreUnknownFields = false)
public class MyBatisSettings {

    private String configurationFilePath = "classpath:com/avast/bc/datastorage/mybatis/mybatis-configuration.xml";
    private String dbDriver = "org.postgresql.Driver";
    private String dbType = "postgresql";
    /**
     * Defaults to 20,000 ms, that is 20 seconds.
     */
    private long statementTimeoutMillis = 20_000;

    public String getDbDriver() {
        return dbDriver;
    }

    public void setDbDriver(final String dbDriver) {
        this.dbDriver = dbDriver;
    }

    public String getDbType() {
        return dbType;
    }

    public void setDbType(final String dbType) {
        this.dbType = dbType;
    }

    public String getConfigurationFilePath() {
        return configurationFilePath;
    }

    public void setConfigurationFilePath(final String configurationFilePath) {
        this.configurationFilePath = configurationFilePath;
    }

    public long getStatementTimeoutMillis() {
        return statementTimeoutMillis;
    }

    public void setStatementTimeoutMillis(final long statementTimeoutMillis) {
        this.statementTimeoutMillis = statementTimeoutMillis;
    }
}
