/*
 * Creates Flyway instances for Postgres databases, each set up with the given connection values
 * and the history table name from PostgresSettings.
 */
package com.avast.business.persistence.sharding.dbmigration;

import com.avast.business.persistence.core.DatabaseType;
import com.avast.business.persistence.sharding.config.settings.PostgresSettings;

import javax.inject.Inject;
import javax.inject.Named;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.configuration.Configuration;

@Named
public class FlywayFactory {

    private final DatabaseType databaseType;
    private final PostgresSettings postgresSettings;

    @Inject
    public FlywayFactory(PostgresSettings postgresSettings) {
        this.postgresSettings = postgresSettings;
        // The type is fixed to Postgres, so every dbUrl is turned into a JDBC URL through the
        // Postgres type.
        this.databaseType = DatabaseType.POSTGRES;
    }

    public Flyway get(String dbUrl,
                      String user,
                      String password) {
        Configuration configuration = Flyway.configure()
                .dataSource(databaseType.getJdbcUrl(dbUrl), user, password)
                .table(postgresSettings.getSchemaHistoryTableName());

        // A new Flyway is built on each call and nothing is cached, so each caller gets its own
        // instance.
        return new Flyway(configuration);
    }
}
