/*
 * Holds an Android Context and a DatabaseConfig, assembled through the Builder and read only
 * through package-private getters. LearningManager takes the database name from the DatabaseConfig
 * and resolves it against the context's database directory.
 */
package com.garrino.learning.core.config;

import android.content.Context;

import com.garrino.learning.core.database.DatabaseConfig;

/**
 * What LearningManager opens: the database named by the DatabaseConfig, in the context's
 * database directory.
 */
public final class LearningConfig {

    private final Context context;
    private final DatabaseConfig databaseConfig;

    private LearningConfig(final Builder builder) {
        this.context = builder.context;
        this.databaseConfig = builder.databaseConfig;
    }

    Context getContext() {
        return context;
    }

    DatabaseConfig getDatabaseConfig() {
        return databaseConfig;
    }

    public static final class Builder {

        private final Context context;
        private final DatabaseConfig databaseConfig;

        /**
         * Neither argument is checked here; a null one fails only when LearningManager opens the
         * database.
         */
        public Builder(final Context context, final DatabaseConfig databaseConfig) {
            this.context = context;
            this.databaseConfig = databaseConfig;
        }

        public LearningConfig build() {
            return new LearningConfig(this);
        }
    }
}
