package com.avast.business.persistence.sharding.dbmigration;

import com.avast.bc.sharding.model.DatabaseNode;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.FlywayException;
import org.flywaydb.core.api.MigrationInfo;
import org.flywaydb.core.api.MigrationInfoService;

@Named
public class DbSchema {

    private final FlywayFactory flywayFactory;

    @Inject
    public DbSchema(FlywayFactory flywayFactory) {
        this.flywayFactory = flywayFactory;
    }

    /**
     * Applies every pending migration to the node through Flyway migrate.
     */
    public void initializeSchema(DatabaseNode databaseNode) {
        Flyway flyway = getFlyway(databaseNode);
        flyway.migrate();
    }

    /**
     * validate fails when applied migrations disagree with the ones on the classpath. After that,
     * the check rejects a DB carrying a higher major version that is missing locally.
     */
    public void checkSchema(DatabaseNode databaseNode) {
        Flyway flyway = getFlyway(databaseNode);
        flyway.validate();

        MigrationInfoService migrationInfoService = flyway.info();
        MigrationInfo[] appliedMigrations = migrationInfoService.applied();
        // Sorting in version order makes the reduce below keep the newest resolved version.
        Arrays.sort(appliedMigrations);
        List<MigrationInfo> appliedMigrationList = Arrays.asList(appliedMigrations);

        // first we assume that the newest DB version available on classpath is the one representing us
        Optional<String> maybeNewestDbVersionOnClasspath = appliedMigrationList.stream()
                .filter(migrationInfo -> migrationInfo.getState().isResolved())
                .map(migrationInfo -> migrationInfo.getVersion().getVersion())
                .reduce((first, second) -> second);

        // Only applied migrations that are also on the classpath count. If none exist, the check
        // fails.
        if (!maybeNewestDbVersionOnClasspath.isPresent()) {
            throw new FlywayException("No DB migration scripts found on classpath!");
        }
        Integer newestMajorDbVersionOnClasspath = extractMajorVersion(maybeNewestDbVersionOnClasspath.get());

        // second, we will check if DB was migrated to some higher version.
        // Major version means (in terms of our Flyway scripts) increment in leftmost version number,
        // because that means NON-BACKWARD compatible change.
        // Also, there can be scripts applied out of order, from other versions, so we must
        // search for scripts that are not present on classpath (so we are not missing some relevant scripts that could be applied out of order after us)
        List<String> newerMajorVersionsInDb = appliedMigrationList.stream()
                .filter(migrationInfo -> !migrationInfo.getState().isResolved()) // those not on classpath
                .filter(migrationInfo -> extractMajorVersion(migrationInfo.getVersion().getVersion()) > newestMajorDbVersionOnClasspath) // those of a higher major version
                .map(migrationInfo -> "Version: " + migrationInfo.getVersion().getVersion() + ", Script: " + migrationInfo.getScript())
                .collect(Collectors.toList());

        // If the newest local version is "3.2", its major is 3. An applied "4.0" missing locally
        // is reported, while a missing "3.5" passes as backward-compatible.
        if (!newerMajorVersionsInDb.isEmpty()) {
            throw new FlywayException("At least one major (not backward-compatible) migration is applied to DB, but not present locally: " + newerMajorVersionsInDb);
        }
    }

    private Flyway getFlyway(DatabaseNode databaseNode) {
        return flywayFactory.get(databaseNode.getDbUrl(), databaseNode.getUsername(), databaseNode.getPassword());
    }

    /**
     * Takes the part before the first dot as an integer, so "2.14" gives 2. A non-numeric leading
     * part throws NumberFormatException.
     */
    private Integer extractMajorVersion(String dbVersion) {
        String[] versionParts = dbVersion.split("\\.");
        return Integer.parseInt(versionParts[0]);
    }
}
