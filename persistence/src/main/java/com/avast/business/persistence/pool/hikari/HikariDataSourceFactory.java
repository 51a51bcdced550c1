/*
 * Builds a separate Hikari connection pool for each database node. The shared pool settings are
 * copied into a fresh HikariConfig, and the node then supplies the pool name, credentials and JDBC
 * URL.
 */
package com.avast.business.persistence.pool.hikari;

import com.avast.bc.sharding.model.DatabaseNode;
import com.avast.business.persistence.core.DataSourceFactory;
import com.avast.business.persistence.core.DatabaseType;
import com.avast.business.persistence.pool.hikari.config.properties.HikariProperties;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import javax.sql.DataSource;

/**
 * Factory for creating {@link HikariDataSource}.
 */
public class HikariDataSourceFactory implements DataSourceFactory {

    /**
     *  Define how the Pool Name should looks like
     */
    private static final String POOL_NAME_PATTERN = "Shard-%s: %s";

    private final DatabaseType databaseType;
    private final HikariProperties hikariConfig;

    public HikariDataSourceFactory(final DatabaseType databaseType,
            final HikariProperties hikariConfig) {
        this.databaseType = databaseType;
        this.hikariConfig = hikariConfig;
    }


    @Override
    public DataSource create(final DatabaseNode databaseNode) {
        // The single-argument form reuses the settings passed in at construction.
        return create(databaseNode, this.hikariConfig);
    }

    @Override
    public DataSource create(final DatabaseNode databaseNode, HikariProperties hikariConfig) {
        final HikariConfig nodeHikariConfig = new HikariConfig();
        // Copying into a new HikariConfig keeps the per-node name, credentials and URL out of the
        // shared settings object, so pools built later don't inherit them.
        hikariConfig.copyStateTo(nodeHikariConfig);

        // This overrides any pool name from the copied settings; a node with id 3 and URL
        // db1:5432/app gives the pool name "Shard-3: db1:5432/app".
        nodeHikariConfig.setPoolName(String.format(POOL_NAME_PATTERN, databaseNode.getId().toString(), databaseNode.getDbUrl()));

        nodeHikariConfig.setUsername(databaseNode.getUsername());
        nodeHikariConfig.setPassword(databaseNode.getPassword());
        // The database type turns the node's URL into a full JDBC URL; the raw node URL appears
        // only in the pool name.
        nodeHikariConfig.setJdbcUrl(this.databaseType.getJdbcUrl(databaseNode.getDbUrl()));
        // The HikariDataSource constructor that takes a config starts the pool right away.
        return new HikariDataSource(nodeHikariConfig);
    }
}
