package com.garrino.learning.core.database;

/**
 * Names the content database: a bare file name inside Context.getDatabasePath.
 */
public final class DatabaseConfig {

    private final String databaseName;

    /**
     * The version is taken as callers pass it but not used: opening never upgrades or recreates
     * the downloaded file.
     */
    public DatabaseConfig(final String databaseName, final int version) {
        this.databaseName = databaseName;
    }

    public String getDatabaseName() {
        return databaseName;
    }
}
