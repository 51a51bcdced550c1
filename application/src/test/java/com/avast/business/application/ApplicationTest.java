/*
 * Boots the whole application on a random port against a local PostgreSQL and checks what start
 * leaves behind. It covers the health, manifest and info actuator endpoints, and timer meters
 * exposed both by the metrics endpoint and as JMX beans. It also covers Flyway migration of a
 * shard followed by listener notification, retries and then failure on an unreachable database,
 * and the schema check that stops on an applied major version unknown to the code. Sharding
 * bootstraps are built by hand in bootstrap, so each test can point one at another database and
 * its own listeners.
 */
package com.avast.business.application;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.avast.bc.sharding.global.GlobalShardOnlyShardingService;
import com.avast.bc.sharding.model.DatabaseNode;
import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.manifest.impl.ApplicationManifestMapperImpl;
import com.avast.business.manifest.model.ApplicationManifest;
import com.avast.business.persistence.sharding.ShardingBootstrap;
import com.avast.business.persistence.sharding.config.settings.GlobalShardingBeanSettings;
import com.avast.business.persistence.sharding.config.settings.PostgresSettings;
import com.avast.business.persistence.sharding.config.settings.ShardingSettings;
import com.avast.business.persistence.sharding.dbmigration.DbSchema;
import com.avast.business.persistence.sharding.impl.DatabaseInitializedListener;
import com.avast.business.persistence.sharding.impl.ShardingServiceShardManager;
import com.avast.business.persistence.mybatis.sharding.MyBatisShardConnectionFactory;

import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.Manifest;

import javax.management.ObjectName;

import org.flywaydb.core.api.FlywayException;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ApplicationTest {

    /**
     * Fully qualified method whose timers are looked up; the _success and _exception suffixes name
     * its two outcome meters.
     */
    private static final String TIMED = "com.avast.business.persistence.mybatis.transaction.impl.TransactionClientImpl.inTransaction";

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private DbSchema dbSchema;
    @Autowired
    private PostgresSettings postgresSettings;
    @Autowired
    private ShardingSettings shardingSettings;
    @Autowired
    private MyBatisShardConnectionFactory connectionFactory;

    @Test
    void startsHealthyAndShowsTheBuildOfItsManifest() {
        assertThat(rest.getForObject("/actuator/health", Map.class).get("status")).isEqualTo("UP");

        Map<?, ?> manifest = rest.getForObject("/actuator/manifest", Map.class);
        assertThat(manifest.get("name")).isEqualTo("Business platform");
        assertThat(manifest.get("implementationVersion")).isEqualTo("1.0.0-SNAPSHOT");
        // Build time has a four-digit year, month and day, then hours and minutes with no seconds.
        assertThat((String) manifest.get("buildTime")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d");
        assertThat((Map<?, ?>) rest.getForObject("/actuator/info", Map.class).get("build"))
                .extracting("name").isEqualTo("Business platform");

        // A manifest carrying only App-Name shows that the mapper accepts a missing build
        // timestamp and leaves buildTime null instead of failing.
        Manifest withoutTimestamp = new Manifest();
        withoutTimestamp.getMainAttributes().putValue("App-Name", "other");
        ApplicationManifest mapped = new ApplicationManifestMapperImpl().map(Optional.of(withoutTimestamp));
        assertThat(mapped.getName()).isEqualTo("other");
        assertThat(mapped.getBuildTime()).isNull();
    }

    @Test
    void timedMethodsHaveTheirMetersFromStartUnderCollectdNames() throws Exception {
        for (String name : List.of(TIMED, TIMED + "_success", TIMED + "_exception")) {
            // A 200 for each name shows the timer and both outcome meters are registered under
            // these names; an unknown meter would not answer 200.
            assertThat(rest.getForEntity("/actuator/metrics/" + name, Map.class).getStatusCodeValue()).isEqualTo(200);
        }
        // The JMX name splits the method: its package is the domain, the class is type, the method
        // is scope, and name gives the outcome.
        ObjectName success = new ObjectName("com.avast.business.persistence.mybatis.transaction.impl"
                + ":type=TransactionClientImpl,scope=inTransaction,name=success");
        assertThat(ManagementFactory.getPlatformMBeanServer().isRegistered(success)).isTrue();
    }

    @Test
    void startMigratesTheShardAndTellsTheListenersAfterwards() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:postgresql://localhost:5432/business_platform_test", "postgres", "");
             var resultSet = connection.createStatement().executeQuery("SELECT count(*) FROM flyway_schema_history WHERE success")) {
            resultSet.next();
            // At least two successful rows in the history table show the test database was
            // migrated during start.
            assertThat(resultSet.getInt(1)).isGreaterThanOrEqualTo(2);
        }

        // The listener is a counter, and start must call it exactly once, after the schema
        // database has been migrated.
        AtomicInteger told = new AtomicInteger();
        bootstrap("localhost:5432/business_platform_schema_test", List.of(told::incrementAndGet)).start();
        assertThat(told).hasValue(1);
    }

    @Test
    void aRefusedConnectionIsRetriedThenTheStartFails() {
        // Two retries with a 10 ms wait keep the failing start short; port 1 refuses the
        // connection, so every attempt fails until retries run out.
        postgresSettings.setMaxRetryCount(2);
        postgresSettings.setRetryWaitMillis(10);
        AtomicInteger told = new AtomicInteger();
        try {
            assertThatThrownBy(() -> bootstrap("localhost:1/nothing", List.of(told::incrementAndGet)).start())
                    .isInstanceOf(BusinessConsoleException.class)
                    .hasRootCauseInstanceOf(java.net.ConnectException.class)
                    .hasStackTraceContaining("Max number of retries");
        } finally {
            // The settings bean is shared by the whole context, so it is set back to 5 retries and
            // 5000 ms in finally, even when the assertion fails.
            postgresSettings.setMaxRetryCount(5);
            postgresSettings.setRetryWaitMillis(5000);
        }
        // No listener is told when start fails.
        assertThat(told).hasValue(0);
    }

    @Test
    void anAppliedMajorVersionMissingHereStopsTheCheck() throws Exception {
        DatabaseNode node = new DatabaseNode("check", "localhost:5432/business_platform_schema_test", "postgres", "");
        // A freshly initialised schema must pass the check before its history is altered.
        dbSchema.initializeSchema(node);
        dbSchema.checkSchema(node);
        try (Connection connection = DriverManager.getConnection("jdbc:postgresql://localhost:5432/business_platform_schema_test", "postgres", "")) {
            // Clears rows left by earlier runs, so the inserts below start from a history without
            // the fake versions.
            connection.createStatement().execute("DELETE FROM flyway_schema_history WHERE version IN ('2.9', '99')");
            // An applied 2.9 that the code lacks is a minor version, and the check still passes.
            connection.createStatement().execute("INSERT INTO flyway_schema_history (installed_rank, version, description, type, script,"
                    + " installed_by, execution_time, success) VALUES (100, '2.9', 'minor', 'SQL', 'V2_9__minor.sql', 'test', 0, true)");
            dbSchema.checkSchema(node);

            // An applied version 99 unknown to the code is a major one, so checkSchema throws a
            // FlywayException naming its script.
            connection.createStatement().execute("INSERT INTO flyway_schema_history (installed_rank, version, description, type, script,"
                    + " installed_by, execution_time, success) VALUES (101, '99', 'major', 'SQL', 'V99__major.sql', 'test', 0, true)");
            assertThatThrownBy(() -> dbSchema.checkSchema(node)).isInstanceOf(FlywayException.class).hasMessageContaining("V99__major.sql");
        }
    }

    /**
     * Builds a bootstrap over a single global shard at dbUrl, reusing the context's Postgres,
     * sharding and connection-factory beans. init runs before the manager is handed to the
     * bootstrap.
     */
    private ShardingBootstrap bootstrap(String dbUrl, List<DatabaseInitializedListener> listeners) {
        GlobalShardingBeanSettings settings = new GlobalShardingBeanSettings();
        settings.setDbUrl(dbUrl);
        ShardingServiceShardManager<?> shardManager = new ShardingServiceShardManager(shardingSettings,
                new GlobalShardOnlyShardingService(settings, postgresSettings), connectionFactory);
        shardManager.init();
        return new ShardingBootstrap(shardManager, postgresSettings, dbSchema, Optional.of(listeners));
    }
}
