/*
 * Builds a CassandraSharding instance from three settings beans. The Cassandra settings configure
 * a DataStax driver Cluster.Builder with contact points, port, credentials, load balancing,
 * consistency level and optional SSL. That builder is then passed, unbuilt, to the sharding
 * builder together with the Postgres credentials and with the data center id and cache size from
 * the sharding settings. Nothing is kept between calls, so each call returns a new instance.
 */
package com.avast.business.persistence.sharding.config;

import com.avast.bc.sharding.cassandra.CassandraSharding;
import com.avast.bc.sharding.cassandra.util.SSLSupport;
import com.avast.business.persistence.sharding.config.settings.CassandraSettings;
import com.avast.business.persistence.sharding.config.settings.PostgresSettings;
import com.avast.business.persistence.sharding.config.settings.ShardingSettings;
import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.QueryOptions;
import com.datastax.driver.core.RemoteEndpointAwareJdkSSLOptions;
import com.datastax.driver.core.policies.DCAwareRoundRobinPolicy;

import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CassandraShardingFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(CassandraShardingFactory.class);

    public CassandraSharding cassandraSharding(CassandraSettings cassandraSettings,
                                               PostgresSettings postgresSettings,
                                               ShardingSettings shardingSettings) {
        DCAwareRoundRobinPolicy loadBalancingPolicy;
        // When a local data center is set, the policy prefers its hosts, uses up to
        // getUsedHostsPerRemoteDc() hosts in each other data center, and lets those remote hosts
        // serve queries even at LOCAL_* consistency levels.
        if (cassandraSettings.getLocalDc() != null) {
            loadBalancingPolicy = DCAwareRoundRobinPolicy.builder()
                    .withLocalDc(cassandraSettings.getLocalDc())
                    .withUsedHostsPerRemoteDc(cassandraSettings.getUsedHostsPerRemoteDc())
                    .allowRemoteDCsForLocalConsistencyLevel()
                    .build();
        } else {
            // With no local data center configured, the builder is given no DC and the driver is
            // left to choose the local one.
            loadBalancingPolicy = DCAwareRoundRobinPolicy.builder().build();
        }
        // Contact points come from one string split on commas with no trimming, so "h1,h2" gives
        // the two hosts h1 and h2.
        Cluster.Builder clusterBuilder = new Cluster.Builder()
                .addContactPoints(cassandraSettings.getContactPoints().split(","))
                .withPort(cassandraSettings.getPort())
                .withCredentials(cassandraSettings.getDbUsername(), cassandraSettings.getDbPassword())
                .withLoadBalancingPolicy(loadBalancingPolicy)
                .withQueryOptions(new QueryOptions().setConsistencyLevel(cassandraSettings.getConsistencyLevel()));

        LOGGER.info("Cassandra is configured to use the consistency level [{}]", cassandraSettings.getConsistencyLevel());

        if (cassandraSettings.useSsl()) {
            SSLContext sslContext;
            // A configured trust store path gives a context built from that store, with a null
            // password when none is set; otherwise SSLSupport builds its default context.
            if (cassandraSettings.getTrustStorePath().isPresent()) {
                sslContext = SSLSupport.sslContext(cassandraSettings.getTrustStorePath().get(),
                        cassandraSettings.getTrustStorePassword().orElse(null));
            } else {
                sslContext = SSLSupport.sslContext();
            }
            clusterBuilder.withSSL(RemoteEndpointAwareJdkSSLOptions.builder().withSSLContext(sslContext).build());
        }

        // The Cluster.Builder is handed over unbuilt, so building the cluster happens inside the
        // sharding library, and the lazyConnect setting is passed through to it.
        return CassandraSharding.newSharding()
                .databaseCredentials(postgresSettings.getDbUsername(), postgresSettings.getDbPassword())
                .onClusters(clusterBuilder)
                .usedOnDataCenter(shardingSettings.getDataCenterId())
                .keyspace(cassandraSettings.getKeyspace())
                .lazyConnect(cassandraSettings.isLazyConnect())
                .cachedWithMaxSize(shardingSettings.getShardingCacheMaxSize())
                .get();
    }

}
