package com.garrino.learning.core.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garrino.learning.core.database.DatabaseConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import io.reactivex.rxjava3.core.Single;

/**
 * Holds the one open content database and runs the app's SQL on it. The database is the file the
 * app downloaded, opened as it is: the schema's CREATE TABLE IF NOT EXISTS statements only add the
 * tables it lacks (the user's state), so opening never wipes the downloaded content.
 */
public final class LearningManager {

    private static final String TAG = LearningManager.class.getSimpleName();

    private static final String SCHEMA = "schema.sql";

    private static final Object LOCK = new Object();

    private static volatile SQLiteDatabase database;

    private static String databaseName;

    private LearningManager() {
        throw new IllegalAccessError("Utility class");
    }

    /**
     * Opens the configured database unless it is the one already open.
     */
    public static void init(final LearningConfig config) {
        open(config, false);
    }

    /**
     * Opens the configured database when subscribed, closing the one open before, and emits true.
     * The file is reopened even under the same name, since it may have been downloaded again.
     */
    public static Single<Boolean> initAsync(final LearningConfig config) {
        return Single.fromCallable(() -> {
            open(config, true);
            return true;
        });
    }

    public static Cursor rawQuery(final String sql, final String[] selectionArgs) {
        return getDatabase().rawQuery(sql, selectionArgs);
    }

    public static int update(final String table, final ContentValues values, final String whereClause, final String[] whereArgs) {
        return getDatabase().update(table, values, whereClause, whereArgs);
    }

    /**
     * Returns the new row id, or -1 when the row could not be inserted (a conflict under
     * CONFLICT_FAIL, for example).
     */
    public static long insert(final String table, final ContentValues values, final int conflictAlgorithm) {
        try {
            return getDatabase().insertWithOnConflict(table, null, values, conflictAlgorithm);
        } catch (SQLException e) {
            Log.e(TAG, "insert into " + table, e);
            return -1;
        }
    }

    /**
     * SQL logging stays off: nothing turns it on.
     */
    public static boolean isDebug() {
        return false;
    }

    /**
     * The open database, for the entity classes.
     */
    public static SQLiteDatabase getDatabase() {
        final SQLiteDatabase db = database;
        if (db == null) {
            throw new IllegalStateException("LearningManager.init has not opened a database");
        }
        return db;
    }

    private static void open(final LearningConfig config, final boolean reopen) {
        final String name = config.getDatabaseConfig().getDatabaseName();
        synchronized (LOCK) {
            if (!reopen && database != null && database.isOpen() && name.equals(databaseName)) {
                return;
            }
            if (database != null) {
                database.close();
                database = null;
                databaseName = null;
            }
            final String path = config.getContext().getDatabasePath(name).getPath();
            final SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
            try {
                createMissingTables(db);
            } catch (RuntimeException | IOException e) {
                db.close();
                throw new IllegalStateException("Cannot prepare database " + name, e);
            }
            database = db;
            databaseName = name;
        }
    }

    /**
     * Runs each statement of the schema; comment lines are dropped and ';' ends a statement.
     */
    private static void createMissingTables(final SQLiteDatabase db) throws IOException {
        final StringBuilder sql = new StringBuilder();
        for (String line : readSchema().split("\n")) {
            if (!line.trim().startsWith("--")) {
                sql.append(line).append('\n');
            }
        }
        db.beginTransaction();
        try {
            for (String statement : sql.toString().split(";")) {
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static String readSchema() throws IOException {
        try (InputStream in = DatabaseConfig.class.getResourceAsStream(SCHEMA)) {
            if (in == null) {
                throw new IOException(SCHEMA + " is not on the class path");
            }
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
