/*
 * Spring configuration that exposes a Hikari data-source factory tied to the PostgreSQL database
 * type and to the pool settings bound from spring.datasource.hikari properties.
 */
package com.avast.business.persistence.pool.hikari.config;

import com.avast.business.persistence.core.DatabaseType;
import com.avast.business.persistence.pool.hikari.HikariDataSourceFactory;
import com.avast.business.persistence.pool.hikari.config.properties.HikariProperties;
import com.zaxxer.hikari.HikariDataSource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class HikariConfiguration {

    /**
     * The factory bean is registered only when HikariDataSource is on the classpath.
     */
    @Bean
    @ConditionalOnClass(HikariDataSource.class)
    public HikariDataSourceFactory hikariDataSourceFactory(final HikariProperties hikariProperties) {
        return new HikariDataSourceFactory(DatabaseType.POSTGRES, hikariProperties);
    }

}
