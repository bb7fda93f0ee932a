/*
 * Builds SQL statement text by plain string concatenation from keyword constants that carry their
 * own surrounding spaces, so fragments join without extra separators. Every query overload ends in
 * the five-argument form, which appends each optional clause only when it is non-empty and logs
 * the result when LearningManager reports debug mode. The fragment helpers produce text to pass
 * back in as the fields, where or join argument.
 */
package com.garrino.learning.core.database;

import android.text.TextUtils;
import android.util.Log;

import com.garrino.learning.core.config.LearningManager;

public final class SQLiteHelper {

    public static final String FROM = " FROM ";
    public static final String WHERE = " WHERE ";
    public static final String ORDER_BY = " ORDER BY ";
    public static final String EQUAL = " = ";
    /**
     * Both this and LIKE end in a ? placeholder, so the caller must bind the value separately, in
     * clause order.
     */
    public static final String EQUAL_ARGUMENT = " =? ";
    public static final String AND = " AND ";
    public static final String OR = " OR ";
    public static final String SELECT = "SELECT ";
    public static final String LIKE = " LIKE ?";
    public static final String SUM = " SUM(";
    public static final String IN = " IN (";
    public static final String LEFT_JOIN = " LEFT JOIN ";
    public static final String ON = " ON ";
    public static final String SUPERIOR = " > ";
    public static final String SUPERIOR_EQUAL = " >= ";
    public static final String SUPERIOR_TO_ZERO = " >0 ";
    public static final String IS_NULL = " IS NULL";
    public static final String IS_NOT_NULL = " IS NOT NULL";

    // Private constructor to prevent instantiation
    private SQLiteHelper() {
        // Throwing here also stops instantiation through reflection.
        throw new IllegalAccessError("Utility class");
    }

    public static String query(final String fields, final String table) {
        return query(fields, table, null, null);
    }

    public static String query(final String fields, final String table, final String where) {
        return query(fields, table, where, null);
    }

    public static String query(final String fields, final String table, final String where, final String orderBy) {
        return query(fields, table, null, where, orderBy);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either skips a clause. The join text is
     * appended with no separator and must begin with a space, as leftJoinToString output does.
     * Example: query("a", "t", null, "x = 1", "a") gives "SELECT a FROM t WHERE x = 1 ORDER BY a".
     */
    public static String query(final String fields, final String table, final String join, final String where, final String orderBy) {
        StringBuilder sqlBuilder = new StringBuilder(SELECT + fields + FROM + table);

        if(!TextUtils.isEmpty(join)){
            sqlBuilder.append(join);
        }

        if (!TextUtils.isEmpty(where)) {
            sqlBuilder.append(WHERE).append(where);
        }

        if (!TextUtils.isEmpty(orderBy)) {
            sqlBuilder.append(ORDER_BY).append(orderBy);
        }

        if (LearningManager.isDebug()) {
            Log.i(SQLiteHelper.class.getSimpleName(), "query " + sqlBuilder);
        }

        return sqlBuilder.toString();
    }

    public static String sumToString(final String fields) {
        StringBuilder sqlBuilder = new StringBuilder(SUM);

        sqlBuilder.append(fields);
        sqlBuilder.append(") ");

        return sqlBuilder.toString();
    }

    /**
     * fields must already be a comma-separated list; "1,2" yields " IN (1,2) ", whose trailing
     * space separates any following clause.
     */
    public static String inToString(final String fields) {
        StringBuilder sqlBuilder = new StringBuilder(IN);

        sqlBuilder.append(fields).append(") ");

        return sqlBuilder.toString();
    }

    public static String leftJoinToString(final String table, final String onClause) {
        StringBuilder sqlBuilder = new StringBuilder(LEFT_JOIN);

        sqlBuilder.append(table).append(ON).append(onClause);

        return sqlBuilder.toString();
    }

}
