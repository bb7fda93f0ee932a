/*
 * Stores and reads quiz scores through a RoomDatabase. insert writes one QuizScoreEntity with a
 * reusable INSERT OR REPLACE statement inside a transaction and returns its row id. getLast builds
 * SQL with one placeholder per requested quiz id. For one user it returns the row with the highest
 * id for each of those quizzes, mapping cursor columns back into entities.
 */
package com.garrino.toeicworld.data.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garrino.toeicworld.data.entity.QuizScoreEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class QuizScoreDao_Impl implements QuizScoreDao {
  private final RoomDatabase __db;

  // Built once in the constructor and shared by every insert call; it binds entity fields in
  // column order.
  private final EntityInsertionAdapter<QuizScoreEntity> __insertionAdapterOfQuizScoreEntity;

  public QuizScoreDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQuizScoreEntity = new EntityInsertionAdapter<QuizScoreEntity>(__db) {
      @Override
      public String createQuery() {
        // A row whose id already exists is replaced rather than rejected.
        return "INSERT OR REPLACE INTO `quiz_score` (`id`,`user_id`,`quiz_id`,`created_at`,`score`,`score_max`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuizScoreEntity value) {
        // A null id is bound as NULL, letting SQLite assign the next AUTOINCREMENT key, which
        // insert then returns.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        stmt.bindLong(2, value.getUserId());
        stmt.bindLong(3, value.getQuizId());
        stmt.bindLong(4, value.getCreatedAt());
        stmt.bindDouble(5, value.getScore());
        stmt.bindDouble(6, value.getScoreMax());
      }
    };
  }

  @Override
  public long insert(QuizScoreEntity entity) {
    __db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls the write back.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfQuizScoreEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<QuizScoreEntity> getLast(int userId, int[] quizId) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The subquery keeps max(id) per quiz_id for this user, and the join recovers the full row.
    // Example: user 2 has rows with id 1 and id 4 for quiz 5 and id 3 for quiz 7. Asking for
    // quizzes 5 and 7 returns rows 4 and 3. A requested quiz with no rows is simply absent.
    _stringBuilder.append("SELECT last.* FROM quiz_score last INNER JOIN (SELECT quiz_id, max(id) AS id FROM quiz_score");
    _stringBuilder.append(" WHERE user_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND quiz_id IN (");
    final int _inputSize = quizId.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") GROUP BY quiz_id) maxId ON last.user_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND last.quiz_id = maxId.quiz_id AND last.id = maxId.id");
    final String _sql = _stringBuilder.toString();
    // The two user id placeholders plus one per quiz id: three quiz ids give 5 arguments.
    final int _argCount = 2 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // Argument indexes are 1-based and must follow placeholder order: the user id first, then each
    // quiz id, then the user id again.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    for (int _item : quizId) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    // false skips copying the cursor into memory; null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each lookup throws if the column is missing from the result, so a schema change surfaces
      // here rather than as wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfQuizId = CursorUtil.getColumnIndexOrThrow(_cursor, "quiz_id");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfScoreMax = CursorUtil.getColumnIndexOrThrow(_cursor, "score_max");
      final List<QuizScoreEntity> _result = new ArrayList<QuizScoreEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final QuizScoreEntity _item_1;
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final int _tmpQuizId;
        _tmpQuizId = _cursor.getInt(_cursorIndexOfQuizId);
        final int _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getInt(_cursorIndexOfCreatedAt);
        final float _tmpScore;
        _tmpScore = _cursor.getFloat(_cursorIndexOfScore);
        final float _tmpScoreMax;
        _tmpScoreMax = _cursor.getFloat(_cursorIndexOfScoreMax);
        // The constructor takes no id, so the id is read separately and set afterwards; a NULL id
        // stays null.
        _item_1 = new QuizScoreEntity(_tmpUserId,_tmpQuizId,_tmpCreatedAt,_tmpScore,_tmpScoreMax);
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item_1.setId(_tmpId);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // Runs even on exceptions: the cursor is closed and the statement handed back to Room's
      // pool, so it must not be used afterwards.
      _cursor.close();
      _statement.release();
    }
  }

  // Every column maps to a primitive or Integer, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
