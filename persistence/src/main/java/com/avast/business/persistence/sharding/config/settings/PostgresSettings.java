/*
 * Holds the postgres.* properties that Spring Boot binds: database credentials, the required
 * schema version, start-up migration and check flags, the schema history table name and retry
 * limits. The credentials go to CassandraSharding and to GlobalShardOnlyShardingService, and
 * FlywayFactory reads the history table name for every Flyway instance it creates.
 */
package com.avast.business.persistence.sharding.config.settings;

import com.avast.bc.sharding.global.DbCredentials;

import java.util.concurrent.TimeUnit;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "postgres")
public class PostgresSettings implements DbCredentials {

    // Postgres

    private String dbUsername;
    /**
     * Username and password have no default and stay null unless the postgres properties set them.
     */
    private String dbPassword;
    /**
     * The required version is kept as plain text, and nothing in this class parses it.
     */
    private String requiredDbVersion = "2.14-01";
    /**
     * Defaults: migration on start is off and the schema version check on start is on.
     */
    private boolean autoMigrationOnStart = false;
    private boolean checkSchemaVersionOnStart = true;
    /**
     * Must name the table Flyway records applied migrations in, because FlywayFactory passes it to
     * Flyway's table setting.
     */
    private String schemaHistoryTableName = "flyway_schema_history";
    /**
     * The default retry count is 5, and the default wait below is TimeUnit.SECONDS.toMillis(5) =
     * 5000 ms.
     */
    private int maxRetryCount = 5;
    private long retryWaitMillis = TimeUnit.SECONDS.toMillis(5L); // we will retry every 5 seconds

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

    public String getRequiredDbVersion() {
        return requiredDbVersion;
    }

    public void setRequiredDbVersion(String requiredDbVersion) {
        this.requiredDbVersion = requiredDbVersion;
    }

    public boolean isAutoMigrationOnStart() {
        return autoMigrationOnStart;
    }

    public void setAutoMigrationOnStart(boolean autoMigrationOnStart) {
        this.autoMigrationOnStart = autoMigrationOnStart;
    }

    public String getSchemaHistoryTableName() {
        return schemaHistoryTableName;
    }

    public void setSchemaHistoryTableName(String schemaHistoryTableName) {
        this.schemaHistoryTableName = schemaHistoryTableName;
    }

    public boolean isCheckSchemaVersionOnStart() {
        return checkSchemaVersionOnStart;
    }

    public void setCheckSchemaVersionOnStart(boolean checkSchemaVersionOnStart) {
        this.checkSchemaVersionOnStart = checkSchemaVersionOnStart;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    public long getRetryWaitMillis() {
        return retryWaitMillis;
    }

    public void setRetryWaitMillis(long retryWaitMillis) {
        this.retryWaitMillis = retryWaitMillis;
    }

}
