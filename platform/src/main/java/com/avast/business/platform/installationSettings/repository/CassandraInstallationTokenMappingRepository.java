/*
 * Keeps token-to-account-key rows in Cassandra. Lookups and saves go through an object mapper
 * built once from the session in the constructor. Removal builds one delete query per token with
 * that mapper and runs them all on the same session as one batch.
 */
package com.avast.business.platform.installationSettings.repository;

import com.avast.business.assertion.ArgumentAssertion;
import com.avast.business.platform.installationSettings.model.InstallationTokenMapping;
import com.datastax.driver.core.BatchStatement;
import com.datastax.driver.core.Session;
import com.datastax.driver.mapping.Mapper;
import com.datastax.driver.mapping.MappingManager;
import com.google.common.base.CharMatcher;

import java.util.List;
import java.util.Optional;

public class CassandraInstallationTokenMappingRepository implements InstallationTokenMappingRepository {

    private final Mapper<InstallationTokenMapping> mapper;
    private final Session session;

    public CassandraInstallationTokenMappingRepository(Session session) {
        this.mapper = new MappingManager(session).mapper(InstallationTokenMapping.class);
        this.session = session;
    }

    @Override
    public Optional<String> findAccountKey(String installationToken) {

        // An empty token is rejected before the ASCII check or any query runs.
        ArgumentAssertion.mustNotBeEmpty(installationToken, "InstallationToken");

        // tokens with non-ASCII characters are treated as having no mapping
        if (!CharMatcher.ascii().matchesAllOf(installationToken)) {
            return Optional.empty();
        }

        // Reads by partition key; the mapper returns null when no row exists, which becomes an
        // empty result instead of an error.
        InstallationTokenMapping installationTokenMapping = mapper.get(installationToken);
        if (installationTokenMapping == null) {
            return Optional.empty();
        }

        return Optional.of(installationTokenMapping.getAccountKey());
    }

    @Override
    public void save(String installationToken, String accountKey) {

        ArgumentAssertion.mustNotBeEmpty(installationToken, "InstallationToken");
        ArgumentAssertion.mustNotBeEmpty(accountKey, "AccountKey");

        InstallationTokenMapping installationTokenMapping = new InstallationTokenMapping();
        installationTokenMapping.setInstallationToken(installationToken);
        installationTokenMapping.setAccountKey(accountKey);
        // A Cassandra write is an upsert, so an existing row for this token is replaced without
        // error; InstallationSettingsService.save checks for an existing mapping before calling
        // this.
        mapper.save(installationTokenMapping);
    }

    @Override
    public void remove(List<String> installationTokens) {

        ArgumentAssertion.mustNotBeNullOrEmpty(installationTokens, "InstallationToken");

        // The no-argument BatchStatement is a logged batch, so the deletes for all listed tokens
        // are sent together in a single execute call; a token listed twice just adds a second
        // delete.
        BatchStatement batch = new BatchStatement();
        installationTokens.forEach(installationToken -> batch.add(mapper.deleteQuery(installationToken)));
        session.execute(batch);
    }
}
