/*
 * Tests InstallationSettingsService against a real installation_token_mapping table and an
 * in-memory settings store. BeforeAll starts the embedded Cassandra, creates the platform keyspace
 * and runs the table's CQL script; every test then shares one session. The test saves settings
 * under a token and reads the account key back by that token. It also checks that a token cannot
 * be saved twice, applies a batch change, removes tokens from two accounts at once and rejects a
 * non-ASCII token.
 */
package com.avast.business.platform.installationSettings;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.avast.business.branding.Brand;
import com.avast.business.persistence.exception.EntityNotFoundException;
import com.avast.business.persistence.sharding.ShardAwareId;
import com.avast.business.platform.account.Account;
import com.avast.business.platform.account.AccountMetadata;
import com.avast.business.platform.account.Application;
import com.avast.business.platform.installationSettings.exception.InstallationTokenExistsException;
import com.avast.business.platform.installationSettings.model.InstallationSettings;
import com.avast.business.platform.installationSettings.repository.CassandraInstallationTokenMappingRepository;
import com.avast.business.platform.installationSettings.repository.InstallationSettingsRepository;
import com.avast.business.platform.installationSettings.service.InstallationSettingsService;
import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Session;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class InstallationSettingsServiceTest {

    private static Cluster cluster;
    private static Session session;

    @BeforeAll
    static void startCassandra() throws IOException {
        InJvmCassandra.start();
        // Connects to the embedded node's native port. JMX reporting is turned off.
        cluster = Cluster.builder().addContactPoint("127.0.0.1").withPort(InJvmCassandra.NATIVE_PORT).withoutJMXReporting().build();
        Session admin = cluster.connect();
        // Replication factor 1 suits a single node, and IF NOT EXISTS lets this run again in the
        // same JVM.
        admin.execute("CREATE KEYSPACE IF NOT EXISTS platform WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1}");
        // This session was only for creating the keyspace; queries use the keyspace-bound session
        // below.
        admin.close();
        session = cluster.connect("platform");
        // If the CQL resource is absent, getResourceAsStream returns null and readAllBytes throws
        // a NullPointerException.
        try (InputStream table = InstallationSettingsServiceTest.class.getResourceAsStream("/cassandra/installation_token_mapping.cql")) {
            session.execute(new String(table.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @AfterAll
    static void stopClient() {
        // Only the client is closed; the embedded node keeps running until the JVM exits.
        cluster.close();
    }

    /** The caller's settings: a token, its account and a value that changes apply to. */
    static final class Settings implements InstallationSettings {
        final String token;
        final Account account;
        /**
         * Not final, because the change applier given to the service writes to it.
         */
        String value;

        Settings(String token, Account account, String value) {
            this.token = token;
            this.account = account;
            this.value = value;
        }

        @Override
        public String getInstallationToken() {
            return token;
        }

        @Override
        public Account getAccount() {
            return account;
        }
    }

    /** The caller's store of settings, in memory. */
    static final class MemoryRepository implements InstallationSettingsRepository<Settings> {
        /**
         * save appends without replacing, so saving the same object twice stores it twice.
         */
        final List<Settings> stored = new ArrayList<>();

        @Override
        public Optional<Settings> findByAccountAndInstallationTokenAndValidIsTrue(Account account, String installationToken) {
            // Matches on account id and token alone; nothing in Settings marks validity.
            return stored.stream().filter(s -> s.account.getId().equals(account.getId()) && s.token.equals(installationToken)).findFirst();
        }

        @Override
        public List<Settings> findByAccountId(UUID accountId) {
            return stored.stream().filter(s -> s.account.getId().equals(accountId)).collect(Collectors.toList());
        }

        @Override
        public Settings save(Settings installationSettings) {
            stored.add(installationSettings);
            return installationSettings;
        }

        @Override
        public void delete(Settings installationSettings) {
            // Settings does not override equals, so this removes by identity.
            stored.remove(installationSettings);
        }
    }

    /**
     * The account's shard context is its own id, matching ShardAwareId.create(accountId,
     * accountId) below.
     */
    private static Account account(UUID id) {
        return new Account() {
            @Override
            public UUID getId() {
                return id;
            }

            @Override
            public UUID getShardContext() {
                return id;
            }

            @Override
            public Application getApplication() {
                return Application.AVAST_BUSINESS;
            }

            @Override
            public <A extends AccountMetadata> List<A> getMetadata() {
                return List.of();
            }

            @Override
            public Brand getBrand() {
                return Brand.AVAST;
            }
        };
    }

    @Test
    void settingsAreSavedUnderAUniqueTokenAndFoundByIt() {
        MemoryRepository repository = new MemoryRepository();
        InstallationSettingsService<Settings> service = new InstallationSettingsService<>(
                new CassandraInstallationTokenMappingRepository(session), repository, (settings, changes) -> settings.value = changes.value);
        UUID accountId = UUID.randomUUID();
        Account account = account(accountId);
        ShardAwareId accountKey = ShardAwareId.create(accountId, accountId);
        // A random token keeps rows from earlier runs in the shared keyspace from colliding.
        String token = "token-" + UUID.randomUUID();

        service.save(accountKey, new Settings(token, account, "first"));
        assertThat(service.getAccountKeyForInstallationToken(token)).isEqualTo(accountKey);
        assertThat(service.findInstallationTokensByAccountId(accountId)).containsExactly(token);
        // Reusing the token for another account and key must fail, because the token is already
        // mapped.
        assertThatThrownBy(() -> service.save(ShardAwareId.create(UUID.randomUUID(), UUID.randomUUID()), new Settings(token, account(UUID.randomUUID()), "x")))
                .isInstanceOf(InstallationTokenExistsException.class);

        // Only the listed token's settings take the "changed" value.
        service.applyBatchChanges(account, List.of(token), new Settings(token, account, "changed"));
        assertThat(service.getSettings(account, token).value).isEqualTo("changed");

        String otherToken = "token-" + UUID.randomUUID();
        ShardAwareId otherKey = ShardAwareId.create(UUID.randomUUID(), UUID.randomUUID());
        // A second token under a different account and key, which the removal below must leave
        // untouched.
        service.save(otherKey, new Settings(otherToken, account(UUID.randomUUID()), "other"));
        // Both tokens are passed with the first account. The assertions show that only that
        // account's token loses its mapping, while otherToken keeps its key.
        service.remove(account, List.of(token, otherToken));
        assertThat(service.findByAccountId(accountId)).isEmpty();
        assertThatThrownBy(() -> service.getAccountKeyForInstallationToken(token)).isInstanceOf(EntityNotFoundException.class);
        assertThat(service.getAccountKeyForInstallationToken(otherToken)).isEqualTo(otherKey);

        // A token with non-ASCII letters is refused with a runtime exception.
        assertThatThrownBy(() -> service.save(accountKey, new Settings("žluťoučký", account, "x"))).isInstanceOf(RuntimeException.class);
        // The refused save leaves no mapping behind, so the lookup finds nothing.
        assertThatThrownBy(() -> service.getAccountKeyForInstallationToken("žluťoučký")).isInstanceOf(EntityNotFoundException.class);
    }
}
