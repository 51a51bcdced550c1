package com.avast.business.persistence.core;

import com.avast.bc.sharding.model.DatabaseNode;
import com.avast.business.persistence.pool.hikari.config.properties.HikariProperties;

import javax.sql.DataSource;

/**
 * Builds one DataSource per database node. ShardedDataSource calls the single-argument form once
 * for each node of its data center at startup.
 */
public interface DataSourceFactory {

    /**
     * Creates DataSource instance from given database node and it's hikari properties
     * @param databaseNode node from which DataSource should be created
     * @param hikariProperties hikari properties used for creating connection pool
     * @return DataSource instance ready to use
     */
    DataSource create(DatabaseNode databaseNode, HikariProperties hikariProperties);

    /**
     * Same as {@link DataSourceFactory#create(DatabaseNode, HikariProperties)} but
     * uses default hikari properties.
     */
    DataSource create(DatabaseNode databaseNode);
}
