/*
 * Defines the sharding beans for each application profile. With SHARDING_GLOBAL it creates a
 * GlobalShardOnlyShardingService built by GlobalShardingFactory. With SHARDING_CASSANDRA it
 * creates CassandraSettings bound from configuration, then a CassandraSharding built from them.
 * Each bean method creates a new factory and hands it the settings beans from the context. When
 * neither profile is active, none of these beans exist.
 */
package com.avast.business.persistence.sharding.config;

import com.avast.bc.sharding.cassandra.CassandraSharding;
import com.avast.bc.sharding.global.GlobalShardOnlyShardingService;
import com.avast.business.config.ApplicationProfile;
import com.avast.business.persistence.sharding.config.settings.CassandraSettings;
import com.avast.business.persistence.sharding.config.settings.GlobalShardingBeanSettings;
import com.avast.business.persistence.sharding.config.settings.PostgresSettings;
import com.avast.business.persistence.sharding.config.settings.ShardingSettings;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

/**
 * The sharding service of the active sharding profile. It answers as database, data center and mapping service.
 */
@Configuration
public class ShardingConfiguration {

    @Bean
    @Profile(ApplicationProfile.SHARDING_GLOBAL)
    public GlobalShardOnlyShardingService globalShardOnlyShardingService(GlobalShardingBeanSettings shardingSettings,
                                                                         PostgresSettings postgresSettings) {
        return new GlobalShardingFactory().globalShardOnlyShardingService(shardingSettings, postgresSettings);
    }

    /**
     * Spring fills this object from properties under the cassandra prefix after creating it,
     * before cassandraSharding receives it.
     */
    @Bean
    @Profile(ApplicationProfile.SHARDING_CASSANDRA)
    @ConfigurationProperties(prefix = "cassandra")
    public CassandraSettings cassandraSettings() {
        return new CassandraSettings();
    }

    @Bean
    @Profile(ApplicationProfile.SHARDING_CASSANDRA)
    public CassandraSharding cassandraSharding(CassandraSettings cassandraSettings, PostgresSettings postgresSettings,
                                               ShardingSettings shardingSettings) {
        // Needs the Cassandra, Postgres and general sharding settings; of these, only the
        // Cassandra settings are defined in this class.
        return new CassandraShardingFactory().cassandraSharding(cassandraSettings, postgresSettings, shardingSettings);
    }
}
