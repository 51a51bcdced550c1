/*
 * Prepares every shard when the application starts. In the infrastructure lifecycle phase it walks
 * all shards through the shard manager and migrates or checks each node's schema, depending on the
 * settings. It then notifies the listeners that the database is ready. The injected manager is
 * wrapped in a decorator that reruns the whole walk, with a fixed sleep between attempts, for as
 * long as Flyway fails because the database refuses connections. Only initializeShards works
 * through the wrapper; its other operations throw.
 */
package com.avast.business.persistence.sharding;

import com.avast.bc.sharding.model.DatabaseNode;
import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.config.DefaultSmartLifecycle;
import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.persistence.sharding.config.settings.PostgresSettings;
import com.avast.business.persistence.sharding.dbmigration.DbSchema;
import com.avast.business.persistence.sharding.impl.DatabaseInitializedListener;

import java.net.ConnectException;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.flywaydb.core.api.FlywayException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class ShardingBootstrap implements DefaultSmartLifecycle {

    private static final Logger LOGGER = LoggerFactory.getLogger(ShardingBootstrap.class);

    private final ShardManager shardManager;
    private final PostgresSettings postgresSettings;
    private final DbSchema dbSchema;
    private final List<DatabaseInitializedListener> listeners;

    @Inject
    public ShardingBootstrap(ShardManager shardManager, PostgresSettings postgresSettings, DbSchema dbSchema, Optional<List<DatabaseInitializedListener>> maybeListeners) {
        // Wrapping here routes start() through the retry logic, while the injected manager still
        // does the actual shard work.
        this.shardManager = new RetryableShardingManager(shardManager, postgresSettings);
        this.postgresSettings = postgresSettings;
        this.dbSchema = dbSchema;
        // When there are no listener beans the Optional is empty, and an empty list keeps start()
        // free of null checks.
        this.listeners = maybeListeners.orElseGet(Collections::emptyList);
    }

    @Override
    public void start() {
        try {
            // The initializer ignores the shard connection and works on the node alone; any
            // failure, including running out of retries, is rethrown as a
            // BusinessConsoleException, and the listeners are then not called.
            shardManager.initializeShards((databaseNode, shardConnection) -> checkDbVersionOrUpdateUsingFlyway(databaseNode));
        } catch (Exception e) {
            throw new BusinessConsoleException("Error occurred during Sharding initialization", e);
        }
        // Listeners run only after every shard has been initialized without an exception.
        listeners.forEach(DatabaseInitializedListener::onInitialized);
    }

    @Override
    public void stop() {
        //nothing to clean
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public int getPhase() {
        // INFRASTRUCTURE_PHASE from DefaultSmartLifecycle sets when this start runs relative to
        // other lifecycle beans.
        return INFRASTRUCTURE_PHASE;
    }

    private void checkDbVersionOrUpdateUsingFlyway(DatabaseNode databaseNode) {
        // Auto-migration takes precedence, so the version-check setting is consulted only when
        // migration is off; with both off the node is left untouched.
        if (postgresSettings.isAutoMigrationOnStart()) {
            dbSchema.initializeSchema(databaseNode);
        } else if (postgresSettings.isCheckSchemaVersionOnStart()) {
            dbSchema.checkSchema(databaseNode);
        }
    }

    /**
     * Decorator for shard manager adding retry waiting logic when the database connection fails.
     */
    private static class RetryableShardingManager implements ShardManager {

        private final ShardManager shardManager;
        private final int maxRetryCount;
        private final long waitTimeMillis;

        private RetryableShardingManager(ShardManager shardManager, PostgresSettings postgresSettings) {
            this.shardManager = shardManager;
            this.waitTimeMillis = postgresSettings.getRetryWaitMillis();
            this.maxRetryCount = postgresSettings.getMaxRetryCount();
        }

        @Override
        public void initializeShards(ShardInitializer shardInitializer) throws Exception {
            // The counter starts at 1 and is checked before it is incremented: with maxRetryCount
            // 3, attempts 1 to 3 each fail, sleep and raise it to 4, so the fourth failure throws.
            int retryCount = 1;
            while (true) {
                try {
                    // Each retry reruns initializeShards from the beginning over all shards, so
                    // shards already handled are processed again.
                    shardManager.initializeShards(shardInitializer);
                    return;
                } catch (FlywayException e) {
                    Throwable rootCause = ExceptionUtils.getRootCause(e);
                    // Only a FlywayException whose deepest cause is a ConnectException is retried;
                    // other Flyway errors, and any non-Flyway exception, propagate at once.
                    if (!(rootCause instanceof ConnectException)) {
                        throw e;
                    }

                    if (retryCount > maxRetryCount) {
                        throw new BusinessConsoleException("Max number of retries was reached.", e);
                    }

                    LOGGER.warn("Unable to connect database. Waiting [{}]ms for database. retry[{}] of [{}]", waitTimeMillis, retryCount, maxRetryCount);

                    retryCount++;

                    try {
                        Thread.sleep(waitTimeMillis);
                    } catch (InterruptedException ee) {
                        BusinessConsoleException businessConsoleException = new BusinessConsoleException("Retry mechanism was interrupted.", e);
                        businessConsoleException.addSuppressed(ee);
                        // Restoring the interrupt flag lets callers see the interruption; the
                        // Flyway failure stays the cause and the InterruptedException is attached
                        // as suppressed.
                        Thread.currentThread().interrupt();
                        throw businessConsoleException;
                    }
                }
            }
        }

        @Override
        public ShardConnection shardLookup(ShardContext shardContext) {
            // The decorator serves only startup initialization, so lookups and updates are not
            // delegated to the wrapped manager.
            throw new UnsupportedOperationException();
        }

        @Override
        public int updateInDataCenter(String query, Object param) {
            throw new UnsupportedOperationException();
        }

        @Override
        public ShardConnection shardLookup(DatabaseNode databaseNode) {
            throw new UnsupportedOperationException();
        }

        @Override
        public List<DatabaseNode> dataCenterLookup(String dataCenterId) {
            throw new UnsupportedOperationException();
        }
    }
}
