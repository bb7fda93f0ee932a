package com.garrino.learning.core.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrino.learning.core.config.LearningManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A row of a content table, read lazily by id from the database LearningManager has open.
 */
public abstract class EntityDataBase {

    private static final Object USER_ROW_LOCK = new Object();

    private final String table;
    private final int id;
    private volatile Map<String, Object> row;

    EntityDataBase(final String table, final int id) {
        this.table = table;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Any column of the row: an Integer for INTEGER values, a Float for REAL, a String for TEXT,
     * null when the value is NULL or the table has no such column.
     */
    @SuppressWarnings("unchecked")
    public <T> T getColumn(final String column) {
        return (T) getRow().get(column);
    }

    String getText(final String column) {
        return (String) getRow().get(column);
    }

    int getInt(final String column) {
        final Object value = getRow().get(column);
        return value == null ? 0 : ((Number) value).intValue();
    }

    float getFloat(final String column) {
        final Object value = getRow().get(column);
        return value == null ? 0f : ((Number) value).floatValue();
    }

    private Map<String, Object> getRow() {
        Map<String, Object> values = row;
        if (values == null) {
            values = new HashMap<>();
            try (Cursor cursor = db().rawQuery("SELECT * FROM " + table + " WHERE id = ?", args(id))) {
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        values.put(cursor.getColumnName(i), value(cursor, i));
                    }
                }
            }
            row = values;
        }
        return values;
    }

    private static Object value(final Cursor cursor, final int index) {
        switch (cursor.getType(index)) {
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getInt(index);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getFloat(index);
            case Cursor.FIELD_TYPE_STRING:
                return cursor.getString(index);
            case Cursor.FIELD_TYPE_BLOB:
                return cursor.getBlob(index);
            default:
                return null;
        }
    }

    static SQLiteDatabase db() {
        return LearningManager.getDatabase();
    }

    static String[] args(final Object... values) {
        final String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * The first column of every row, as ids.
     */
    static List<Integer> queryIds(final String sql, final Object... values) {
        final List<Integer> ids = new ArrayList<>();
        try (Cursor cursor = db().rawQuery(sql, args(values))) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        }
        return ids;
    }

    /**
     * The first column of the first row, or null when there is no row or the value is NULL.
     */
    static Double queryNumber(final String sql, final Object... values) {
        try (Cursor cursor = db().rawQuery(sql, args(values))) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getDouble(0);
            }
            return null;
        }
    }

    /**
     * Sets values on the user's row of a user table (keyed by user_id and keyColumn), adding the
     * row when the user has none yet.
     */
    static boolean setUserRow(final String table, final String keyColumn, final int userId, final int keyId, final ContentValues values) {
        synchronized (USER_ROW_LOCK) {
            if (db().update(table, values, "user_id = ? AND " + keyColumn + " = ?", args(userId, keyId)) > 0) {
                return true;
            }
            final ContentValues row = new ContentValues(values);
            row.put("user_id", userId);
            row.put(keyColumn, keyId);
            return db().insert(table, null, row) != -1;
        }
    }
}
