/*
 * Starts a one-node Cassandra inside the test JVM and acts as its configuration loader. start sets
 * the storage directory and names this class as the loader in system properties, then activates
 * the daemon, which calls loadConfig to build its Config. The storage property must be set before
 * activation, because loadConfig resolves every directory from it.
 */
package com.avast.business.platform.installationSettings;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.apache.cassandra.config.Config;
import org.apache.cassandra.config.ConfigurationLoader;
import org.apache.cassandra.config.DurationSpec;
import org.apache.cassandra.config.ParameterizedClass;
import org.apache.cassandra.service.CassandraDaemon;

/**
 * A one-node Cassandra started inside the test JVM, once, on loopback ports of its own.
 */
public class InJvmCassandra implements ConfigurationLoader {

    /**
     * The node's internal port; the seed list below points back at it.
     */
    static final int STORAGE_PORT = 17100;
    /**
     * Tests connect their driver to this port.
     */
    static final int NATIVE_PORT = 19142;
    /**
     * Only read and written inside the synchronized start, so concurrent test classes start the
     * node once.
     */
    private static boolean started;

    static synchronized void start() {
        if (started) {
            return;
        }
        try {
            // A fresh temporary directory for each JVM, so every run starts with empty data.
            System.setProperty("cassandra.storagedir", Files.createTempDirectory("cassandra").toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Cassandra creates this class by name to load its config, which is why it needs a public
        // no-argument constructor.
        System.setProperty("cassandra.config.loader", InJvmCassandra.class.getName());
        System.setProperty("cassandra-foreground", "true");
        System.setProperty("cassandra.unsafesystem", "true");
        new CassandraDaemon(true).activate();
        // Set only after activation returns, so a failed start leaves the flag false.
        started = true;
    }

    @Override
    public Config loadConfig() {
        Path storage = Path.of(System.getProperty("cassandra.storagedir"));
        Config config = new Config();
        config.cluster_name = "test";
        // One token is enough for a single-node ring.
        config.num_tokens = 1;
        config.partitioner = "org.apache.cassandra.dht.Murmur3Partitioner";
        config.endpoint_snitch = "SimpleSnitch";
        config.commitlog_sync = Config.CommitLogSync.periodic;
        config.commitlog_sync_period = new DurationSpec.IntMillisecondsBound("10s");
        config.listen_address = "127.0.0.1";
        config.rpc_address = "127.0.0.1";
        config.storage_port = STORAGE_PORT;
        config.native_transport_port = NATIVE_PORT;
        // The node lists itself as its only seed.
        config.seed_provider = new ParameterizedClass("org.apache.cassandra.locator.SimpleSeedProvider",
                Map.of("seeds", "127.0.0.1:" + STORAGE_PORT));
        // All data, commit log, cache, hint and CDC directories sit under the temporary storage
        // directory.
        config.data_file_directories = new String[] {storage.resolve("data").toString()};
        config.commitlog_directory = storage.resolve("commitlog").toString();
        config.saved_caches_directory = storage.resolve("saved_caches").toString();
        config.hints_directory = storage.resolve("hints").toString();
        config.cdc_raw_directory = storage.resolve("cdc_raw").toString();
        return config;
    }
}
