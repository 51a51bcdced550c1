/*
 * Builds JDBC connection URLs from a database-specific scheme, and POSTGRES is the only instance
 * because the constructor is private.
 */
package com.avast.business.persistence.core;

public class DatabaseType {

    private static final String CONNECTION_STRING_PATTERN = "jdbc:%s://%s";

    public static final DatabaseType POSTGRES = new DatabaseType("postgresql");
    private final String databaseString;

    private DatabaseType(String databaseString) {
        this.databaseString = databaseString;
    }

    public String getDatabaseString() {
        return databaseString;
    }

    /**
     * Get full JDBC string.
     */
    public String getJdbcUrl(String dbUrl) {
        return String.format(CONNECTION_STRING_PATTERN, databaseString, dbUrl);
    }
}
